/*
 * Shows the software licence and service agreement text from a string resource under a titled
 * header with a back button.
 */
package com.galrotro.happy_freight_good.activity_my;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.galrotro.happy_freight_good.R;
import com.galrotro.happy_freight_good.utils.Helper;

/**
 * 软件许可及服务协议
 */
public class UserProtocolActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_protocol);

		Helper.setButtonBackEvent(this, findViewById(R.id.llyt_back));
		((TextView) findViewById(R.id.tv_title)).setText("软件许可及服务协议");
		((TextView) findViewById(R.id.tv_protocol)).setText(R.string.user_protocol);
	}
}
