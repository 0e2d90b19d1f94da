/*
 * Hosts the app's main tabs and starts the background services once the user is in. onCreate adds
 * the three tabs in a fixed order, because the tab index is their position. It then registers for
 * push and logs in to the chat service. The chat login uses the phone and password that
 * LoginActivity saved to shared preferences.
 */
package com.galrotro.happy_freight_good.activity_main;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.TabHost;

import com.easemob.chat.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.galrotro.happy_freight_good.R;
import com.galrotro.happy_freight_good.utils.SPFUtil;
import com.tencent.android.tpush.XGPushManager;

/**
 * 主界面：首页、关注、货单三个标签页。
 * HomeActivity 通过 getParent() 找到这里的 tabhost，并按下标 2 切换到货单页，所以标签顺序不能变。
 */
@SuppressWarnings("deprecation")
public class MainActivity extends TabActivity {

	/**
	 * Set in onCreate before any addTab call. addTab relies on it being non-null.
	 */
	private TabHost tabHost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		tabHost = getTabHost();
		addTab("home", "首页", HomeActivity.class);
		addTab("attention", "关注", AttentionActivity.class);
		addTab("goodOrder", "货单", GoodOrderActivity.class);

		// 注册信鸽推送，注册结果（token）由 MessageReceiver 保存
		XGPushManager.registerPush(this);

		// 输入登录、保持登录、注册后都经过这里：登录环信，货主账号为 "10" + 手机号
		EMChatManager.getInstance().login("10" + SPFUtil.getValue(this, SPFUtil.HappyFreightGood, "userPhone", ""),
				SPFUtil.getValue(this, SPFUtil.HappyFreightGood, "huanxin_password", ""), new EMCallBack() {

					@Override
					public void onSuccess() {
						Log.d("MainActivity", "环信登录成功");
					}

					@Override
					public void onError(int code, String message) {
						// A failed chat login is only logged. The tabs still open.
						Log.e("MainActivity", "环信登录失败：" + code + " " + message);
					}

					@Override
					public void onProgress(int progress, String status) {
					}
				});
	}

	/**
	 * Each tab hosts a whole activity started from an Intent. The tag names the tab and the label
	 * is its indicator text.
	 */
	private void addTab(String tag, String label, Class<?> cls) {
		tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(label).setContent(new Intent(this, cls)));
	}
}
