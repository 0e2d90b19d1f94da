package com.galrotro.happy_freight_good.activity_main;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import com.galrotro.happy_freight_good.R;
import com.tencent.android.tpush.XGPushManager;

/**
 * 主界面：首页、关注、货单三个标签页。
 * HomeActivity 通过 getParent() 找到这里的 tabhost，并按下标 2 切换到货单页，所以标签顺序不能变。
 */
@SuppressWarnings("deprecation")
public class MainActivity extends TabActivity {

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
	}

	private void addTab(String tag, String label, Class<?> cls) {
		tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(label).setContent(new Intent(this, cls)));
	}
}
