/*
 * Shows the user's points and links to the coupons screen. initView wires the back row and the
 * coupons row to onClick and writes the accountScore extra into the points text with a 分 suffix;
 * onClick finishes the screen on back and starts CouponsActivity for coupons.
 */
package com.galrotro.happy_freight_good.activity_my;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrotro.happy_freight_good.R;

/**
 * 我的钱包
 * 
 */
public class MyWalletActivity extends Activity implements View.OnClickListener {
	private LinearLayout llyt_back;
	private TextView tv_title;
	private TextView tv_integral;
	private RelativeLayout rlyt_coupons;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_wallet);
		initView();
	}

	private void initView() {
		llyt_back = (LinearLayout) findViewById(R.id.llyt_back);
		llyt_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("我的钱包");
		tv_integral = (TextView) findViewById(R.id.tv_integral);
		rlyt_coupons = (RelativeLayout) findViewById(R.id.rlyt_coupons);
		rlyt_coupons.setOnClickListener(this);
		
		// The launching intent must carry extras holding accountScore; a score of 120 is shown as
		// 120分.
		String accountScore = getIntent().getExtras().getString("accountScore");
		tv_integral.setText(accountScore+"分");
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llyt_back:
			finish();
			break;
		case R.id.rlyt_coupons:
			// Opens coupons on top of this screen, which stays in the back stack.
			Intent intent = new Intent(this,CouponsActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

}
