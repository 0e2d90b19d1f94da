/*
 * Callback for Helper.postJsonRequest, giving a JSON result or a failure code.
 */
package com.galrotro.happy_freight_good.utils;

import org.json.JSONObject;

public interface RequestListener {
    public void onComplete(JSONObject result);

    public void onFail(String code);

}
