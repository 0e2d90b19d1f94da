/*
 * Handles Tencent XG push callbacks. When a notification is shown, it vibrates, sends a fixed
 * broadcast and may update the cached "auth" value in SharedPreferences. When a notification is
 * clicked, it may open the order or evaluation screen named in its custom JSON. On registration it
 * stores the push token. The tag, unregister and pass-through message callbacks only build a text
 * and log it.
 */
package com.galrotro.happy_freight_good.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.util.Log;

import com.galrotro.happy_freight_good.activity_good_order.OrderProcessingActivity;
import com.galrotro.happy_freight_good.activity_my.EvaluationActivity;
import com.galrotro.happy_freight_good.utils.SPFUtil;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageReceiver extends XGPushBaseReceiver {
	public static final String LogTag = "TPushReceiver";

	/**
	 * One Intent is made per receiver instance, and the same broadcast action is reused for every
	 * shown notification.
	 */
	private Intent intent = new Intent("com.qq.xgdemo.activity.UPDATE_LISTVIEW");

	private void show(Context context, String text) {
	}

	// 通知展示
	@Override
	public void onNotifactionShowedResult(Context context, XGPushShowedResult notifiShowedRlt) {
		Log.e("======::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::", notifiShowedRlt.getTitle());

		// 震动提醒
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		// Vibrator.vibrate reads the array as wait, on, wait, on in milliseconds, so this gives
		// two 400 ms buzzes 100 ms apart.
		long[] pattern = { 100, 400, 100, 400 }; // 停止 开启 停止 开启
		vibrator.vibrate(pattern, -1); // -1 不重复

		// The broadcast goes out before the custom content is parsed, so it is sent even when that
		// content is missing or is not JSON.
		context.sendBroadcast(intent);

		try {
			// A notice without custom key-values gives "null", which is refused like any text that is not JSON.
			JSONObject json = new JSONObject(String.valueOf(notifiShowedRlt.getCustomContent()));
			// getString throws JSONException when "tag" or "id" is absent, which is caught below,
			// so such a notice leaves "auth" unchanged.
			if (json.getString("tag").equals("checkstatus")) {
				// The id maps to the stored auth state: "1" gives "1", "0" gives "0", and anything
				// else such as "2" gives "-1". PublicMethod.queryAuthentication skips its server
				// check only when this value is "1".
				if ("1".equals(json.getString("id"))) {
					SPFUtil.putValue(context, SPFUtil.HappyFreightGood, "auth", "1");
				} else if ("0".equals(json.getString("id"))) {
					SPFUtil.putValue(context, SPFUtil.HappyFreightGood, "auth", "0");
				} else {
					SPFUtil.putValue(context, SPFUtil.HappyFreightGood, "auth", "-1");
				}

			}

		} catch (JSONException e1) {
			e1.printStackTrace();
		}

	}

	// 反注册
	@Override
	public void onUnregisterResult(Context context, int errorCode) {
		if (context == null) {
			return;
		}
		String text = "";
		// This callback and the tag callbacks below have the same shape: they check for a null
		// context, build a success or failure text that includes the error code, then log it and
		// pass it to show.
		if (errorCode == XGPushBaseReceiver.SUCCESS) {
			text = "反注册成功";
		} else {
			text = "反注册失败" + errorCode;
		}
		Log.d(LogTag, text);
		show(context, text);

	}

	// 设置tag
	@Override
	public void onSetTagResult(Context context, int errorCode, String tagName) {
		if (context == null) {
			return;
		}
		String text = "";
		if (errorCode == XGPushBaseReceiver.SUCCESS) {
			text = "\"" + tagName + "\"设置成功";
		} else {
			text = "\"" + tagName + "\"设置失败,错误码：" + errorCode;
		}
		Log.d(LogTag, text);
		show(context, text);

	}

	// 删除tag
	@Override
	public void onDeleteTagResult(Context context, int errorCode, String tagName) {
		if (context == null) {
			return;
		}

		String text = "";
		if (errorCode == XGPushBaseReceiver.SUCCESS) {
			text = "\"" + tagName + "\"删除成功";
		} else {
			text = "\"" + tagName + "\"删除失败,错误码：" + errorCode;
		}
		Log.d(LogTag, text);
		show(context, text);

	}

	// 通知点击回调 actionType=2为该消息被清除，actionType=0为该消息被点击
	@Override
	public void onNotifactionClickedResult(Context context, XGPushClickedResult message) {
		if (context == null || message == null) {
			return;
		}
		String text = "";
		// An action type other than 0 or 2 leaves text empty, but the custom content is still
		// parsed below.
		if (message.getActionType() == 0L) {
			// 通知在通知栏被点击
			text = "通知被打开 :" + message;
		} else if (message.getActionType() == 2L) {
			// 通知被清除
			text = "通知被清除 :" + message;
		}
		// 获取自定义key-value
		String customContent = message.getCustomContent();
		Log.e("======::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::===", message.getContent());

		// A missing or empty payload skips all JSON handling, so no screen is opened.
		if (customContent != null && customContent.length() != 0) {
			try {
				JSONObject obj = new JSONObject(customContent);
				Log.e("$$$$$$$", "请求：" + obj.toString());
				// 只有点击通知（actionType=0）才打开页面，被清除的通知不打开
				boolean clicked = message.getActionType() == 0L;
				// The "selectTruck" tag opens OrderProcessingActivity with the id as "manifestId",
				// and "evaluation" opens EvaluationActivity with it as "waybillId". Other tags
				// open nothing.
				if (clicked && obj.getString("tag").equals("selectTruck")) {
					Intent orderProcessingIntent = new Intent(context, OrderProcessingActivity.class);
					orderProcessingIntent.putExtra("manifestId", obj.getString("id"));
					// FLAG_ACTIVITY_NEW_TASK is required because a receiver's context is not an
					// Activity. Without it, startActivity throws.
					orderProcessingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
					context.startActivity(orderProcessingIntent);
				} else if (clicked && obj.getString("tag").equals("evaluation")) {
					Intent evaluationIntent = new Intent(context, EvaluationActivity.class);
					evaluationIntent.putExtra("waybillId", obj.getString("id"));
					evaluationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
					context.startActivity(evaluationIntent);
				}

				// isNull is true both for a missing key and for an explicit JSON null, so
				// getString is reached only when a value is present.
				if (!obj.isNull("key")) {
					String value = obj.getString("key");
					Log.d(LogTag, "get custom value:" + value);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Log.d(LogTag, text);
		show(context, text);
	}

	// 注册回调
	@Override
	public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message) {
		if (context == null || message == null) {
			return;
		}
		String text = "";
		// Only a successful registration stores the token. This overwrites the placeholder
		// "pushToken" that SPFUtil.createFile writes.
		if (errorCode == XGPushBaseReceiver.SUCCESS) {
			text = message + "注册成功";
			String token = message.getToken();
			Log.e("(注册成功)===", token);
			SPFUtil.putValue(context, SPFUtil.HappyFreightGood, "pushToken", token);
		} else {
			text = message + "注册失败，错误码：" + errorCode;
		}
		Log.d(LogTag, text);
		show(context, text);
	}

	// 消息透传
	@Override
	public void onTextMessage(Context context, XGPushTextMessage message) {
		String text = "收到消息:" + message.toString();
		// 获取自定义key-value
		String customContent = message.getCustomContent();
		// The custom content is only parsed and logged here. A pass-through message opens no
		// screen and changes no stored value.
		if (customContent != null && customContent.length() != 0) {
			try {
				JSONObject obj = new JSONObject(customContent);
				if (!obj.isNull("key")) {
					String value = obj.getString("key");
					Log.d(LogTag, "get custom value:" + value);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Log.d(LogTag, text);

		show(context, text);
	}

}
