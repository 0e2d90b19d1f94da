/*
 * Offers static helpers for JSON POST requests, simple dialogs and input checks. postJsonRequest
 * optionally shows a progress dialog, runs post on a new thread, then on the main looper parses
 * the reply, reads the object under the request name and routes to RequestListener by its
 * rsp_code. The dialog helpers reuse the same listener type, calling onComplete on confirm and
 * onFail on cancel. Every validator returns false for null and relies on the precompiled patterns
 * and ID tables declared here.
 */
package com.galrotro.happy_freight_good.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import com.galrotro.happy_freight_good.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Pattern;

/**
 * 网络请求、提示框和输入校验的公共方法
 */
public class Helper {
	/** 请求成功的 rsp_code */
	private static final String SUCCESS = "1";
	/**
	 * Eleven digits starting with 1 whose second digit is 3 to 9; 13000000000 matches, 12000000000
	 * does not.
	 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
	/** 固定电话：可带 3-4 位区号（0 开头，可加 "-"），号码 7-8 位 */
	private static final Pattern FIXED_LINE = Pattern.compile("^(0\\d{2,3}-?)?[1-9]\\d{6,7}$");
	/**
	 * The + needs at least one character, so an empty string fails.
	 */
	private static final Pattern LETTER_OR_NO = Pattern.compile("^[A-Za-z0-9]+$");
	/** 非法字符：半角与全角的特殊符号 */
	private static final Pattern ILLEGAL = Pattern.compile(
			"[`~!@#$%^&*=+|{}\\[\\]:;'\",<>/?\\\\！￥…【】‘’；：“”，、？《》]");
	/**
	 * One weight per position for the first 17 digits of an 18-digit ID.
	 */
	private static final int[] ID_WEIGHT = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
	/**
	 * Indexed by the weighted sum mod 11 to give the expected last character; for example a
	 * remainder of 2 expects X.
	 */
	private static final String ID_CHECK = "10X98765432";

	/**
	 * 在后台线程以 POST 发送 UTF-8 的 JSON 请求，在主线程回调：rsp_code 为 "1" 时 onComplete(整个应答)，
	 * 否则提示 rsp_msg 并 onFail(rsp_code)；无应答或应答不是 JSON 时提示网络错误并 onFail。
	 *
	 * @param name 请求名，应答的内容在这个键下
	 */
	public static void postJsonRequest(final Context context, final String url, final String body,
			boolean showProgress, final String name, final RequestListener listener) {
		// Bound to the main looper, so the listener and toasts run on the UI thread whichever
		// thread called this method.
		final Handler handler = new Handler(Looper.getMainLooper());
		final ProgressDialog progress;
		// A progress dialog needs a live Activity window; with any other context progress stays
		// null and nothing is dismissed later.
		if (showProgress && context instanceof Activity && !((Activity) context).isFinishing()) {
			progress = ProgressDialog.show(context, "", "加载中...");
		} else {
			progress = null;
		}
		new Thread() {
			@Override
			public void run() {
				final String reply = post(url, body);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Checked before dismissing, because the dialog may already be closed when
						// the reply arrives.
						if (progress != null && progress.isShowing()) {
							progress.dismiss();
						}
						JSONObject result = null;
						JSONObject content = null;
						try {
							if (reply != null) {
								result = new JSONObject(reply);
								// getJSONObject throws when the name key is missing or not an
								// object, which lands in the catch below.
								content = result.getJSONObject(name);
							}
						} catch (JSONException e) {
							// Whether parsing or the name lookup failed, result or content ends up
							// null, so the check below reports both as a network error.
							result = null;
						}
						if (result == null || content == null) {
							String msg = context.getString(R.string.error_network);
							showToast(context, msg);
							// onFail gets the error text here but the rsp_code on a server
							// rejection, so its argument is not one kind of value.
							listener.onFail(msg);
							return;
						}
						String code = content.optString("rsp_code");
						if (SUCCESS.equals(code)) {
							listener.onComplete(result);
						} else {
							showToast(context, content.optString("rsp_msg"));
							listener.onFail(code);
						}
					}
				});
			}
		}.start();
	}

	/** 发送请求，返回应答正文；连接失败或非 200 应答时返回 null */
	private static String post(String url, String body) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(10000);
			// A call can wait about 10 s to connect and up to 20 s on each blocking read.
			conn.setReadTimeout(20000);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			// Encoded as UTF-8 to match the charset declared in Content-Type.
			out.write(body.getBytes("UTF-8"));
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) != -1) {
				buffer.write(b, 0, n);
			}
			in.close();
			// Decoded as UTF-8 whatever charset the server names.
			return buffer.toString("UTF-8");
		} catch (Exception e) {
			// Any failure, including a malformed URL or a null body, ends here and yields null,
			// which postJsonRequest reports as a network error.
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	public static void showToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 只有一个确定按钮的提示框
	 *
	 * @param finish 为 true 时点确定后关闭当前 Activity
	 */
	public static void showDialog(final Context context, String message, final boolean finish) {
		new AlertDialog.Builder(context).setMessage(message).setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The finish flag has effect only when the context is an Activity.
						if (finish && context instanceof Activity) {
							((Activity) context).finish();
						}
					}
				}).show();
	}

	/**
	 * 确认框：点 ok 回调 onComplete(null)，点 cancel 回调 onFail
	 */
	public static void showIsOkDialog(Context context, String ok, String cancel, String title,
			String message, final RequestListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message);
		// A null or empty title leaves the dialog without a title bar text.
		if (title != null && title.length() > 0) {
			builder.setTitle(title);
		}
		builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Both buttons pass null, so a listener must not depend on the argument here.
				listener.onComplete(null);
			}
		}).setNegativeButton(cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				listener.onFail(null);
			}
		}).show();
	}

	/** 11 位大陆手机号 */
	public static boolean isMobileNO(String mobile) {
		return mobile != null && MOBILE.matcher(mobile).matches();
	}

	/** 手机号或固定电话 */
	public static boolean isPhoneNumber(String phone) {
		// The mobile pattern is tried first; 010-12345678 fails it, then matches FIXED_LINE with
		// area code 010 and an 8-digit number.
		return isMobileNO(phone) || (phone != null && FIXED_LINE.matcher(phone).matches());
	}

	/** 只含字母和数字 */
	public static boolean isLetterOrNO(String str) {
		return str != null && LETTER_OR_NO.matcher(str).matches();
	}

	/** 不含非法字符时返回 true */
	public static boolean isLegalCharacter(String str) {
		// find rejects the string on any single forbidden symbol anywhere in it, while an empty
		// string passes.
		return str != null && !ILLEGAL.matcher(str).find();
	}

	/**
	 * 大陆身份证号：18 位（前 17 位数字，末位为校验码，X 不分大小写）或旧的 15 位数字
	 */
	public static boolean personIdValidation(String id) {
		if (id == null) {
			return false;
		}
		if (id.length() == 15) {
			// A 15-digit number is checked for digits only; it has no check character.
			return id.matches("\\d{15}");
		}
		if (id.length() != 18 || !id.matches("\\d{17}[0-9Xx]")) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			// Each digit is multiplied by its weight; the sum's remainder mod 11 then picks the
			// expected check character from ID_CHECK.
			sum += (id.charAt(i) - '0') * ID_WEIGHT[i];
		}
		return Character.toUpperCase(id.charAt(17)) == ID_CHECK.charAt(sum % 11);
	}

	/** 点击 view 时关闭 activity */
	public static void setButtonBackEvent(final Activity activity, View view) {
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
	}
}
