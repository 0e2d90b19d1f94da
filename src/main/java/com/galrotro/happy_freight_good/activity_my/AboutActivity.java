/*
 * About screen that shows the app name with the version from Utils.getVersionName and routes three
 * taps: back closes the screen, the protocol row opens UserProtocolActivity, and the hotline row
 * opens the dialer.
 */
package com.galrotro.happy_freight_good.activity_my;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrotro.happy_freight_good.R;
import com.galrotro.happy_freight_good.utils.Utils;

/*
 	此界面是关于，该界面包括
 	名称，版本号，联系方式和用户协议
 */
public class AboutActivity extends Activity implements View.OnClickListener{

	private LinearLayout llyt_back;
	private TextView tv_title;
	private TextView tv_nameAndVersion;
	private RelativeLayout rlyt_user_protocol;
	private RelativeLayout rlyt_customer_hotline;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		initView();
	}

	private void initView() {
		llyt_back = (LinearLayout) findViewById(R.id.llyt_back);
		llyt_back.setOnClickListener(this);
		/* 设置标题 */
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("关于");
		/* 显示版本信息 */
		tv_nameAndVersion = (TextView) findViewById(R.id.tv_nameAndVersion);
		// The version name follows the fixed name and "V" prefix directly, with no separator.
		tv_nameAndVersion.setText("快乐货运V" + Utils.getVersionName(this));
		/* 用户协议 */
		rlyt_user_protocol = (RelativeLayout) findViewById(R.id.rlyt_user_protocol);
		rlyt_user_protocol.setOnClickListener(this);
		/* 联系方式 */
		rlyt_customer_hotline = (RelativeLayout) findViewById(R.id.rlyt_customer_hotline);
		rlyt_customer_hotline.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Dispatch is by view id; all three clickable views registered in initView share this one
		// listener.
		switch (v.getId()) {
		case R.id.llyt_back:
			finish();
			break;
		case R.id.rlyt_user_protocol:
			Intent intent = new Intent(this,UserProtocolActivity.class);
			startActivity(intent);
			break;
		case R.id.rlyt_customer_hotline:
			// ACTION_DIAL only fills the number into the dialer and waits for the user, so no call
			// permission is needed.
			Uri uri = Uri.parse("tel:4001234567");
			Intent phoneInt = new Intent(Intent.ACTION_DIAL,uri);
			startActivity(phoneInt);
			break;
		default:
			break;
		}
	}
}
