/*
 * Stand-in for Tencent XG push's XGPushManager (a push service that cannot be reached here):
 * registerPush makes a device token (one per process) and broadcasts the register result to the app's
 * own receivers (ACTION_FEEDBACK, explicit package).
 */
package com.tencent.android.tpush;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class XGPushManager {
	private static String token;

	public static synchronized void registerPush(Context context) {
		if (token == null) {
			token = UUID.randomUUID().toString().replace("-", "");
		}
		Intent intent = new Intent(XGPushBaseReceiver.ACTION_FEEDBACK);
		intent.setPackage(context.getPackageName());
		intent.putExtra(XGPushBaseReceiver.EXTRA_TYPE, XGPushBaseReceiver.TYPE_REGISTER);
		intent.putExtra(XGPushBaseReceiver.EXTRA_TOKEN, token);
		intent.putExtra(XGPushBaseReceiver.EXTRA_ERROR_CODE, XGPushBaseReceiver.SUCCESS);
		context.sendBroadcast(intent);
	}
}
