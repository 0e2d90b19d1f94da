/*
 * Registers a new account by phone number. Requesting an SMS code posts "sendValidateCode" and, on
 * success, starts a 60-second countdown that locks the code button. Registering validates every
 * field, posts "register", and on success starts a login request and opens
 * PerfectInformationActivity with the phone number. The login callback writes the token, userId
 * and related values into the "HappyFreightGood" preferences that later screens read.
 */
package com.galrotro.happy_freight_good.activity_my;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.galrotro.happy_freight_good.R;
import com.galrotro.happy_freight_good.entity.UserInfo;
import com.galrotro.happy_freight_good.utils.Constant;
import com.galrotro.happy_freight_good.utils.Helper;
import com.galrotro.happy_freight_good.utils.RequestListener;
import com.galrotro.happy_freight_good.utils.SPFUtil;
import com.galrotro.happy_freight_good.view.SAutoBgButton;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisteredActivity extends Activity implements View.OnClickListener {

	private LinearLayout llyt_back;
	private TextView tv_title;
	private EditText et_phoneNum;
	private EditText et_vcode;
	private SAutoBgButton btn_getVCode;
	private EditText et_password;
	private EditText et_sure_password;
	private SAutoBgButton btn_register;
	private TextView tv_permit;
	private CheckBox cb_box;

	/**
	 * Handler and runnable drive the countdown; both are kept so a new countdown or onDestroy can
	 * cancel pending ticks.
	 */
	private Handler handler;
	private Runnable mRunnable;
	/**
	 * Seconds left on the code button; it is reset to 60 only when a countdown reaches zero.
	 */
	private int time = 60;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registered);

		initView();
	}

	private void initView() {
		llyt_back = (LinearLayout) findViewById(R.id.llyt_back);
		llyt_back.setOnClickListener(this);

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("注册");

		et_phoneNum = (EditText) findViewById(R.id.et_phoneNum);
		et_vcode = (EditText) findViewById(R.id.et_vcode);
		btn_getVCode = (SAutoBgButton) findViewById(R.id.btn_getVCode);
		btn_getVCode.setOnClickListener(this);
		et_password = (EditText) findViewById(R.id.et_password);
		et_sure_password = (EditText) findViewById(R.id.et_sure_password);

		btn_register = (SAutoBgButton) findViewById(R.id.btn_register);
		btn_register.setOnClickListener(this);
		tv_permit = (TextView) findViewById(R.id.tv_permit);
		tv_permit.setOnClickListener(this);

		cb_box = (CheckBox) findViewById(R.id.cb_box);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llyt_back:
			finish();
			break;
		case R.id.btn_getVCode:
			getVcode();
			break;
		case R.id.btn_register:
			registerRequest();
			break;
		case R.id.tv_permit:
			Intent intent = new Intent(RegisteredActivity.this, UserProtocolActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	private void getVcode() {
		try {
			final String phone = et_phoneNum.getText().toString().trim();
			if (phone == null || "".equals(phone)) {
				Helper.showToast(this, "请输入手机号码");
				et_phoneNum.requestFocus();
				return;
			}
			// Uses the same phone checks as registerRequest, so a code can only be requested for a
			// number that would also pass registration.
			if (!Helper.isMobileNO(phone)) {
				Helper.showToast(this, "请输入有效的手机号码");
				et_phoneNum.requestFocus();
				return;
			}
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("mobile", phone);
			jsonObject.put("accountType", "10");

			JSONObject jsonObject2 = new JSONObject();
			jsonObject2.put("sendValidateCode", jsonObject);

			// 所有参数组合成json
			String parameter = jsonObject2.toString();

			// The countdown starts only in onComplete; on failure the button stays clickable for
			// an immediate retry.
			Helper.postJsonRequest(this, Constant.POST_URL, parameter, true, "sendValidateCode", new RequestListener() {

				@Override
				public void onComplete(JSONObject result) {
					Helper.showToast(RegisteredActivity.this, "发送成功");
					countdownTime();
				}

				@Override
				public void onFail(String code) {
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void registerRequest() {
		try {
			final String phone = et_phoneNum.getText().toString().trim();
			if (phone == null || "".equals(phone)) {
				Helper.showToast(this, "请输入手机号码");
				et_phoneNum.requestFocus();
				return;
			}
			if (!Helper.isMobileNO(phone)) {
				Helper.showToast(this, "请输入有效的手机号码");
				et_phoneNum.requestFocus();
				return;
			}
			final String code = et_vcode.getText().toString().trim();
			if (code == null || "".equals(code)) {
				Helper.showToast(this, "请输入验证码");
				et_vcode.requestFocus();
				return;
			}

			final String password = et_password.getText().toString().trim();
			if (password == null || "".equals(password)) {
				Helper.showToast(this, "请输入密码");
				et_password.requestFocus();
				return;
			}

			// Length is checked after trimming and accepts 6 to 20 characters inclusive: a
			// 5-character password is rejected, a 20-character one passes on to isLetterOrNO.
			if (password.length() < 6 || password.length() > 20) {
				Helper.showToast(this, "密码为6-20位字母与数字组合");
				et_password.requestFocus();
				return;
			}
			if (!Helper.isLetterOrNO(password)) {
				Helper.showToast(this, "密码不能含有特殊字符");
				et_password.requestFocus();
				return;
			}
			final String surePassword = et_sure_password.getText().toString().trim();
			if (surePassword == null || "".equals(surePassword)) {
				Helper.showToast(this, "请输入确认密码");
				et_sure_password.requestFocus();
				return;
			}
			// Both values are trimmed before comparing, so they can differ only in outer spaces
			// and still match.
			if (!password.equals(surePassword)) {
				Helper.showToast(this, "两次输入的密码不一致");
				et_sure_password.requestFocus();
				return;
			}
			// The agreement box must be ticked; tv_permit opens the agreement text itself.
			if (!cb_box.isChecked()) {
				Helper.showToast(this, "请选择《软件许可及服务协议》");
				return;
			}
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("mobile", phone);
			jsonObject.put("password", password);
			jsonObject.put("passwordAgin", surePassword);
			jsonObject.put("validateCode", code);
			jsonObject.put("userKind", "10");

			JSONObject jsonObject2 = new JSONObject();
			jsonObject2.put("register", jsonObject);

			// 所有参数组合成json
			String parameter = jsonObject2.toString();

			Helper.postJsonRequest(this, Constant.POST_URL, parameter, true, "register", new RequestListener() {

				@Override
				public void onComplete(JSONObject result) {
					// The login is sent without waiting for its reply. This screen moves on and
					// finishes at once, and the login callback stores its values afterwards.
					loginRequest(phone, password);
					Helper.showToast(RegisteredActivity.this, "注册成功");

					Intent intent = new Intent(RegisteredActivity.this, PerfectInformationActivity.class);
					Bundle bundle = new Bundle();
					// PerfectInformationActivity reads this key with getExtras(), so it must
					// always be set here.
					bundle.putString("user_phone", phone);
					intent.putExtras(bundle);
					startActivity(intent);
					// Finishing here stops Back from returning to the registration form.
					finish();
				}

				@Override
				public void onFail(String code) {
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void loginRequest(final String mobile, final String pwd) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("mobile", mobile);
			jsonObject.put("password", pwd);
			jsonObject.put("accountType", "10");
			jsonObject.put("mobile_token",
					SPFUtil.getValue(RegisteredActivity.this, "HappyFreightGood", "pushToken", ""));

			JSONObject jsonObject2 = new JSONObject();
			jsonObject2.put("login", jsonObject);

			// 所有参数组合成json
			String parameter = jsonObject2.toString();

			Helper.postJsonRequest(RegisteredActivity.this, Constant.POST_URL, parameter, true, "login",
					new RequestListener() {

						@Override
						public void onComplete(JSONObject result) {

							try {
								// The reply must hold a "login" object; fastjson maps it to
								// UserInfo, whose token, userId and authentication are saved next.
								JSONObject json = result.getJSONObject("login");
								UserInfo user = JSON.parseObject(json.toString(), UserInfo.class);

								SPFUtil.putValue(RegisteredActivity.this, "HappyFreightGood", "token",
										user.getToken());
								SPFUtil.putValue(RegisteredActivity.this, "HappyFreightGood", "userId",
										user.getUserId());
								SPFUtil.putValue(RegisteredActivity.this, "HappyFreightGood", "auth",
										user.getAuthentication());
								SPFUtil.putValue(RegisteredActivity.this, "HappyFreightGood", "userPhone", mobile);
								
								// The plain password is stored under "huanxin_password" along with
								// the session values.
								SPFUtil.putValue(RegisteredActivity.this, "HappyFreightGood", "huanxin_password", pwd);

							} catch (JSONException e) {
								Helper.showToast(RegisteredActivity.this, e.getMessage().toString());
							}
						}

						@Override
						public void onFail(String code) {
						}
					});
		} catch (Exception e1) {
		}
	}

	/**
	 * Each tick either counts down or restores the button. Starting from 60, the first tick runs
	 * at once and shows 60, then one tick each second down to 1. The tick after that finds 0,
	 * re-enables the button and resets time to 60, about 60 seconds after the start.
	 */
	private void countdownTime() {
		// A second code before the first countdown ends takes over from it.
		if (handler != null) {
			handler.removeCallbacks(mRunnable);
		}
		handler = new Handler();
		mRunnable = new Runnable() {

			@Override
			public void run() {
				if (time == 0) {
					time = 60;
					btn_getVCode.setClickable(true);
					btn_getVCode.setBackgroundResource(R.drawable.btn_greenblue_to_gray);
					btn_getVCode.setText("  获取验证码  ");
					handler.removeCallbacks(this);
				} else {
					btn_getVCode.setClickable(false);
					btn_getVCode.setBackgroundResource(R.drawable.btn_gray_corners);
					btn_getVCode.setText("  重新获取" + time + "秒  ");
					time--;
					// Reposting itself each second keeps the chain alive until time reaches zero.
					handler.postDelayed(this, 1000);
				}
			}
		};
		// post, not postDelayed, so the button locks immediately rather than after one second.
		handler.post(mRunnable);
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
