/*
 * Provides shared helpers: an authentication check that reads the cached "auth" flag before asking
 * the server, a formatter for distances given in metres, and a call-notification request. Both
 * network helpers read the token and userId from SPFUtil and post a one-key JSON body through
 * Helper.postJsonRequest to Constant.POST_URL.
 */
package com.galrotro.happy_freight_good.utils;

import android.content.Context;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class PublicMethod {
    public static void queryAuthentication(final Context context, final String message, final boolean isShow, final RequestListener listener) {
        // If "auth" is missing, it reads as "0", so a cached "1" (set by MessageReceiver or
        // elsewhere) is the only case that skips the request. The listener is then called right
        // away with null.
        if ("1".equals(SPFUtil.getValue(context, SPFUtil.HappyFreightGood, "auth", "0"))) {
            listener.onComplete(null);
        } else {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("token", SPFUtil.getValue(context, SPFUtil.HappyFreightGood, "token", ""));
                jsonObject.put("userId", SPFUtil.getValue(context, SPFUtil.HappyFreightGood, "userId", ""));
                JSONObject jsonObject2 = new JSONObject();
                jsonObject2.put("getRule", jsonObject);
                String parameter = jsonObject2.toString();
                // The body takes the form {"getRule":{"token":...,"userId":...}}, and the reply is
                // read under the same "getRule" key.
                Helper.postJsonRequest(context, Constant.POST_URL, parameter, false, "getRule",
                        new RequestListener() {
                            @Override
                            public void onComplete(JSONObject result) {
                                try {
                                    // The listener is called only when the rule is "1". Otherwise
                                    // it is never called, and the user sees the message only if
                                    // isShow is true. A failed request also leaves the listener
                                    // uncalled, since onFail is empty.
                                    if (result.getJSONObject("getRule").getString("rule").equals("1")) {
                                        listener.onComplete(null);
                                    } else {
                                        if (isShow) {
                                            Helper.showToast(context, message);
                                        }
                                    }
                                } catch (JSONException e) {
                                    Helper.showDialog(context, e.getMessage().toString(), false);
                                }

                            }

                            @Override
                            public void onFail(String code) {
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Input is metres. For example, "850.7" gives "850米", because the int cast truncates, and
     * "2500" gives 2500 / 1000 = 2.5, which formats as "2.50公里". Null or "" gives "0公里", and
     * non-numeric text makes parseDouble throw NumberFormatException.
     */
    public static String formatMileage(String mileageStr) {
        String mileage = "0公里";
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        if (mileageStr != null && !"".equals(mileageStr)) {
            double num = Double.parseDouble(mileageStr);
            if (num < 1000) {
                mileage = (int) num + "米";
            } else {
                double d = num / 1000;
                mileage = decimalFormat.format(d) + "公里";

            }
        }
        return mileage;

    }

    /**
     * Sends {"sendPhoneInfo":{"token","user","touser"}} to the server. Both callbacks are empty,
     * so the caller never learns whether the request succeeded.
     */
    public static void callPhonePush(final Context context, final String toUser) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("token", SPFUtil.getValue(context, SPFUtil.HappyFreightGood, "token", ""));
            jsonObject.put("user", SPFUtil.getValue(context, SPFUtil.HappyFreightGood, "userId", ""));
            jsonObject.put("touser", toUser);
            JSONObject jsonObject2 = new JSONObject();
            jsonObject2.put("sendPhoneInfo", jsonObject);
            String parameter = jsonObject2.toString();
            Helper.postJsonRequest(context, Constant.POST_URL, parameter, false, "sendPhoneInfo",
                    new RequestListener() {
                        @Override
                        public void onComplete(JSONObject result) {
                        }

                        @Override
                        public void onFail(String code) {

                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
