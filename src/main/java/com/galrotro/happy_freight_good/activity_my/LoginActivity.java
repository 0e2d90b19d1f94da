/*
 * Entry screen that either skips straight to MainActivity or logs the user in. onCreate prepares
 * the preference file on first run. If "isLogin" is "true" it forwards at once without building
 * the view. Otherwise it shows the form and registers itself in MyApp's activity list.
 * loginRequest checks the phone and password, posts them, and on success saves the session to
 * preferences before opening MainActivity. MainActivity later reads the saved phone and password
 * to log in to chat.
 */
package com.galrotro.happy_freight_good.activity_my;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.galrotro.happy_freight_good.R;
import com.galrotro.happy_freight_good.activity_main.MainActivity;
import com.galrotro.happy_freight_good.activity_main.MyApp;
import com.galrotro.happy_freight_good.entity.UserInfo;
import com.galrotro.happy_freight_good.utils.Constant;
import com.galrotro.happy_freight_good.utils.Helper;
import com.galrotro.happy_freight_good.utils.RequestListener;
import com.galrotro.happy_freight_good.utils.SPFUtil;
import com.galrotro.happy_freight_good.view.SAutoBgButton;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录：手机号 + 密码。已登录（isLogin 为 "true"）时直接进入主界面。
 */
public class LoginActivity extends Activity implements View.OnClickListener {

	private LinearLayout llyt_back;
	private TextView tv_title;
	private EditText et_phoneNum;
	private EditText et_password;
	private SAutoBgButton btn_login;
	private TextView tv_register;
	private TextView tv_forget_password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 第一次运行时创建配置文件
		if (!"false".equals(SPFUtil.getValue(this, SPFUtil.HappyFreightGood, "isOne", ""))) {
			SPFUtil.createFile(this);
		}

		// 已登录：直接进入主界面（主界面登录环信）
		if ("true".equals(SPFUtil.getValue(this, "HappyFreightGood", "isLogin", "false"))) {
			startActivity(new Intent(this, MainActivity.class));
			finish();
			return;
		}

		setContentView(R.layout.activity_login);
		// Joining the shared list lets screens that finish every listed activity, such as the
		// order confirmation, close this one too.
		MyApp.getInstance().activityList.add(this);
		initView();
	}

	private void initView() {
		llyt_back = (LinearLayout) findViewById(R.id.llyt_back);
		llyt_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("登录");

		et_phoneNum = (EditText) findViewById(R.id.et_phoneNum);
		// Pre-fills the last phone number saved by a successful login.
		et_phoneNum.setText(SPFUtil.getValue(this, "HappyFreightGood", "userPhone", ""));
		et_password = (EditText) findViewById(R.id.et_password);

		btn_login = (SAutoBgButton) findViewById(R.id.btn_login);
		btn_login.setOnClickListener(this);
		tv_register = (TextView) findViewById(R.id.tv_register);
		tv_register.setOnClickListener(this);
		tv_forget_password = (TextView) findViewById(R.id.tv_forget_password);
		tv_forget_password.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llyt_back:
			finish();
			break;
		case R.id.btn_login:
			loginRequest();
			break;
		case R.id.tv_register:
			startActivity(new Intent(LoginActivity.this, RegisteredActivity.class));
			break;
		case R.id.tv_forget_password:
			startActivity(new Intent(LoginActivity.this, FindPassWordActivity.class));
			break;
		default:
			break;
		}
	}

	private void loginRequest() {
		try {
			// Each check below stops at the first failing field, shows a message and moves focus
			// to that field.
			final String mobile = et_phoneNum.getText().toString().trim();
			if (mobile == null || "".equals(mobile)) {
				Helper.showToast(this, "请输入手机号码");
				et_phoneNum.requestFocus();
				return;
			}
			if (!Helper.isMobileNO(mobile)) {
				Helper.showToast(this, "请输入有效的手机号码");
				et_phoneNum.requestFocus();
				return;
			}
			final String pwd = et_password.getText().toString().trim();
			if (pwd == null || "".equals(pwd)) {
				Helper.showToast(this, "请输入密码");
				et_password.requestFocus();
				return;
			}
			// Length counts after trimming. "abc12" (5 characters) is rejected, while anything
			// from 6 to 20 characters passes on to the character check.
			if (pwd.length() < 6 || pwd.length() > 20) {
				Helper.showToast(this, "密码为6-20位字母与数字组合");
				et_password.requestFocus();
				return;
			}
			if (!Helper.isLetterOrNO(pwd)) {
				Helper.showToast(this, "密码不能含有特殊字符");
				et_password.requestFocus();
				return;
			}

			// The push token saved under "pushToken" goes along as mobile_token. It is empty until
			// one has been saved.
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("mobile", mobile);
			jsonObject.put("password", pwd);
			jsonObject.put("accountType", "10");
			jsonObject.put("mobile_token", SPFUtil.getValue(LoginActivity.this, "HappyFreightGood", "pushToken", ""));

			JSONObject jsonObject2 = new JSONObject();
			jsonObject2.put("login", jsonObject);

			// 所有参数组合成json
			String parameter = jsonObject2.toString();

			Helper.postJsonRequest(LoginActivity.this, Constant.POST_URL, parameter, true, "login",
					new RequestListener() {

						@Override
						public void onComplete(JSONObject result) {
							try {
								JSONObject json = result.getJSONObject("login");
								UserInfo user = JSON.parseObject(json.toString(), UserInfo.class);

								// isLogin is written last, after the session values, and onCreate
								// checks it on the next launch to skip this screen.
								SPFUtil.putValue(LoginActivity.this, "HappyFreightGood", "token", user.getToken());
								SPFUtil.putValue(LoginActivity.this, "HappyFreightGood", "userId", user.getUserId());
								SPFUtil.putValue(LoginActivity.this, "HappyFreightGood", "auth",
										user.getAuthentication());
								SPFUtil.putValue(LoginActivity.this, "HappyFreightGood", "userPhone", mobile);
								// The login password is kept, because MainActivity reuses it for
								// the chat login.
								SPFUtil.putValue(LoginActivity.this, "HappyFreightGood", "huanxin_password", pwd);
								SPFUtil.putValue(LoginActivity.this, "HappyFreightGood", "isLogin", "true");

								startActivity(new Intent(LoginActivity.this, MainActivity.class));
								finish();
							} catch (JSONException e) {
								// A response without a "login" object shows the parser's message
								// as a toast and stays on this screen.
								Helper.showToast(LoginActivity.this, e.getMessage().toString());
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
