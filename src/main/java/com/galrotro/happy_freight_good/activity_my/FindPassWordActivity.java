/*
 * Resets a password by phone number in two requests. sendValidateCode asks for a code to be sent
 * to the number, and forgetPassword then submits the number, the code and the new password. Each
 * step checks its fields first and stops at the first bad one, showing a toast and focusing that
 * field. A successful code request starts a 60-second countdown that keeps the get-code button
 * disabled. handler, mRunnable and time are shared by that countdown and by onDestroy, which
 * removes the pending tick.
 */
package com.galrotro.happy_freight_good.activity_my;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrotro.happy_freight_good.R;
import com.galrotro.happy_freight_good.utils.Constant;
import com.galrotro.happy_freight_good.utils.Helper;
import com.galrotro.happy_freight_good.utils.RequestListener;
import com.galrotro.happy_freight_good.view.SAutoBgButton;

import org.json.JSONObject;

public class FindPassWordActivity extends Activity implements View.OnClickListener {
	private LinearLayout llyt_back; // 返回
	private TextView tv_title; // 标题栏
	private EditText et_phoneNum; // 手机号码
	private EditText et_vcode; // 验证码
	private SAutoBgButton btn_getVCode; // 获取验证码
	private EditText et_password; // 密码
	private SAutoBgButton btn_commit; // 提交

	/**
	 * handler and mRunnable stay null until the first countdown. time holds the seconds left and
	 * is set back to 60 when a countdown runs out.
	 */
	private Handler handler;
	private int time = 60;
	private Runnable mRunnable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_pass_word);

		initView();
	}

	private void initView() {
		llyt_back = (LinearLayout) findViewById(R.id.llyt_back);
		llyt_back.setOnClickListener(this);

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("找回密码");

		et_phoneNum = (EditText) findViewById(R.id.et_phoneNum);
		et_vcode = (EditText) findViewById(R.id.et_vcode);
		btn_getVCode = (SAutoBgButton) findViewById(R.id.btn_getVCode);
		btn_getVCode.setOnClickListener(this);

		et_password = (EditText) findViewById(R.id.et_password);
		btn_commit = (SAutoBgButton) findViewById(R.id.btn_commit); // 提交
		btn_commit.setOnClickListener(this);
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llyt_back:
			finish();
			break;
		case R.id.btn_getVCode: // 获取验证码
			getVcode();
			break;
		case R.id.btn_commit: // 提交
			findPassword();
			break;
		}
	}

	/**
	 * 获取验证码
	 */
	private void getVcode() {
		try {
			// Trimming first means a field of spaces alone counts as empty.
			String phone = et_phoneNum.getText().toString().trim();
			if (phone == null || "".equals(phone)) {
				Helper.showToast(this, "请输入手机号码");
				et_phoneNum.requestFocus();
				return;
			} else if (!Helper.isMobileNO(phone)) {
				Helper.showToast(this, "请输入有效的手机号码");
				et_phoneNum.requestFocus();
				return;
			}

			// Builds the body {"sendValidateCode":{"mobile":"<phone>"}}.
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("mobile", phone);
			JSONObject jsonObject2 = new JSONObject();
			jsonObject2.put("sendValidateCode", jsonObject);
			String parameter = jsonObject2.toString();
			Helper.postJsonRequest(this, Constant.POST_URL, parameter, true, "sendValidateCode", new RequestListener() {

				public void onComplete(JSONObject result) {
					Helper.showToast(FindPassWordActivity.this, "发送成功");
					// The countdown starts only from onComplete, so a failed request leaves the
					// button clickable at once.
					countdownTime();// 倒计时
				}

				public void onFail(String code) {
				}
			});
		} catch (Exception e) {
			// Any exception while building the request, such as a JSONException from put, is
			// printed and nothing is sent.
			e.printStackTrace();
		}
	}

	/**
	 * 验证码倒计时
	 */
	private void countdownTime() {
		// A second code before the first countdown ends takes over from it.
		if (handler != null) {
			handler.removeCallbacks(mRunnable);
		}
		handler = new Handler();
		mRunnable = new Runnable() {
			public void run() {
				// Each tick shows the seconds left, decrements time and reposts itself one second
				// later. The first tick shows 60, and the tick after the one showing 1 finds time
				// at 0, so it restores the button and stops about 60 seconds in.
				if (time == 0) {
					time = 60;
					btn_getVCode.setClickable(true);
					btn_getVCode.setBackgroundResource(R.drawable.btn_greenblue_to_gray);
					btn_getVCode.setText("  获取验证码  ");
					handler.removeCallbacks(mRunnable);
				} else {
					btn_getVCode.setClickable(false);
					btn_getVCode.setBackgroundResource(R.drawable.btn_gray_corners);
					btn_getVCode.setText("  重新获取" + time + "秒  ");
					time--;
					handler.postDelayed(mRunnable, 1000);
				}
			}
		};
		handler.post(mRunnable);
	}

	/**
	 * 提交信息
	 */
	private void findPassword() {
		try {
			String phone = et_phoneNum.getText().toString().trim();
			if (phone == null || "".equals(phone)) {
				Helper.showToast(this, "请输入手机号码");
				et_phoneNum.requestFocus();
				return;
			}
			else if (!Helper.isMobileNO(phone)) {
				Helper.showToast(this, "请输入有效的手机号码");
				et_phoneNum.requestFocus();
				return;
			}

			String code = et_vcode.getText().toString().trim();
			if (code == null || "".equals(code)) {
				Helper.showToast(this, "请输入验证码");
				et_vcode.requestFocus();
				return;
			}

			String password = et_password.getText().toString().trim();
			if (password == null || "".equals(password)) {
				Helper.showToast(this, "请输入密码");
				et_password.requestFocus();
				return;
			}
			else if (password.length() < 6 || password.length() > 20) {
				Helper.showToast(this, "密码为6-20位字母与数字组合");
				et_password.requestFocus();
				return;
			}
			else if (!Helper.isLetterOrNO(password)) {
				Helper.showToast(this, "密码不能含有特殊字符");
				et_password.requestFocus();
				return;
			}

			// The trimmed phone, password and code go out under forgetPassword, with userKind
			// fixed at "10".
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("mobile", phone);
			jsonObject.put("password", password);
			jsonObject.put("validateCode", code);
			jsonObject.put("userKind", "10");
			JSONObject jsonObject2 = new JSONObject();
			jsonObject2.put("forgetPassword", jsonObject);
			String parameter = jsonObject2.toString();
			Helper.postJsonRequest(this, Constant.POST_URL, parameter, true, "forgetPassword", new RequestListener() {

				public void onComplete(JSONObject result) {
					Helper.showToast(FindPassWordActivity.this, "找回密码成功");
					// Only a completed request closes the screen; on failure the entered values
					// stay for another try.
					finish();
				}

				public void onFail(String code) {

				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The countdown stops with the screen.
		if (handler != null) {
			handler.removeCallbacks(mRunnable);
		}
	}
}
