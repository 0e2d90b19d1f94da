/*
 * Stand-in for ShareSDK's ShareSDK entry point (a share service that cannot be reached here).
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.util.Log;

public class ShareSDK {
	public static void initSDK(Context context, String appKey) {
		Log.i("ShareSDK", "initSDK " + appKey);
	}
}
