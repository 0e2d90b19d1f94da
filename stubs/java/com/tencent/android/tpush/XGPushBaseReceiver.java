/*
 * Stand-in for Tencent XG push's XGPushBaseReceiver (a push service that cannot be reached here).
 * The push stand-in's notices are ordinary broadcasts with the actions ACTION_MESSAGE (text messages)
 * and ACTION_FEEDBACK (register, showed and clicked results); onReceive turns each into its callback.
 * A run or a test plays the push service's part with sendBroadcast, using the EXTRA_* names below.
 */
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {
	public static final int SUCCESS = 0;

	public static final String ACTION_MESSAGE = "com.tencent.android.tpush.MESSAGE";
	public static final String ACTION_FEEDBACK = "com.tencent.android.tpush.FEEDBACK";

	/** Which callback: TYPE_TEXT, TYPE_REGISTER, TYPE_SHOWED or TYPE_CLICKED. */
	public static final String EXTRA_TYPE = "xg.type";
	public static final String TYPE_TEXT = "text";
	public static final String TYPE_REGISTER = "register";
	public static final String TYPE_SHOWED = "showed";
	public static final String TYPE_CLICKED = "clicked";

	public static final String EXTRA_TITLE = "xg.title";
	public static final String EXTRA_CONTENT = "xg.content";
	/** The custom key-values as a JSON object text, e.g. {"tag":"selectTruck","id":"12"}. */
	public static final String EXTRA_CUSTOM_CONTENT = "xg.custom_content";
	/** Clicked notices: 0 opened, 2 cleared (a long, or an int or a string holding a number). */
	public static final String EXTRA_ACTION_TYPE = "xg.action_type";
	public static final String EXTRA_TOKEN = "xg.token";
	/** Register results: SUCCESS (0) or an error code (an int). */
	public static final String EXTRA_ERROR_CODE = "xg.error_code";

	@Override
	public void onReceive(Context context, Intent intent) {
		String type = intent.getStringExtra(EXTRA_TYPE);
		String title = intent.getStringExtra(EXTRA_TITLE);
		String content = intent.getStringExtra(EXTRA_CONTENT);
		String custom = intent.getStringExtra(EXTRA_CUSTOM_CONTENT);
		if (TYPE_TEXT.equals(type)) {
			onTextMessage(context, new XGPushTextMessage(title, content, custom));
		} else if (TYPE_REGISTER.equals(type)) {
			onRegisterResult(context, (int) number(intent, EXTRA_ERROR_CODE),
					new XGPushRegisterResult(intent.getStringExtra(EXTRA_TOKEN)));
		} else if (TYPE_SHOWED.equals(type)) {
			onNotifactionShowedResult(context, new XGPushShowedResult(title, custom));
		} else if (TYPE_CLICKED.equals(type)) {
			onNotifactionClickedResult(context,
					new XGPushClickedResult(title, content, custom, number(intent, EXTRA_ACTION_TYPE)));
		}
	}

	private static long number(Intent intent, String name) {
		Object v = intent.getExtras() == null ? null : intent.getExtras().get(name);
		if (v instanceof Number) {
			return ((Number) v).longValue();
		}
		return v == null ? 0 : Long.parseLong(v.toString().trim());
	}

	public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message);

	public abstract void onUnregisterResult(Context context, int errorCode);

	public abstract void onSetTagResult(Context context, int errorCode, String tagName);

	public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

	public abstract void onTextMessage(Context context, XGPushTextMessage message);

	public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult message);

	public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult message);
}
