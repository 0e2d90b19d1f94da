/*
 * Shows the signed-in user's profile page and sends taps on its rows to other screens. initView
 * binds the views once and reads the stored userId. Each onStart then sends two JSON POST
 * requests: one for the user's details and one for the number of items waiting for evaluation.
 * Their callbacks fill in the views. The details callback also writes the auth status and avatar
 * path back to the "HappyFreightGood" preferences, and it keeps accountScore for the wallet row to
 * forward.
 */
package com.galrotro.happy_freight_good.activity_home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.galrotro.happy_freight_good.R;
import com.galrotro.happy_freight_good.activity_main.MyApp;
import com.galrotro.happy_freight_good.activity_my.CommonAddressActivity;
import com.galrotro.happy_freight_good.activity_my.HistoryActivity;
import com.galrotro.happy_freight_good.activity_my.MyInfoActivity;
import com.galrotro.happy_freight_good.activity_my.MyWalletActivity;
import com.galrotro.happy_freight_good.activity_my.SettingActivity;
import com.galrotro.happy_freight_good.entity.EvaluateNumber;
import com.galrotro.happy_freight_good.entity.UserGoodInfo;
import com.galrotro.happy_freight_good.utils.Constant;
import com.galrotro.happy_freight_good.utils.Helper;
import com.galrotro.happy_freight_good.utils.ImageLoader;
import com.galrotro.happy_freight_good.utils.RequestListener;
import com.galrotro.happy_freight_good.utils.SPFUtil;
import com.galrotro.happy_freight_good.utils.Utils;
import com.galrotro.happy_freight_good.view.CircleImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class MyActivity extends Activity implements View.OnClickListener {


	private LinearLayout llyt_back;
	private TextView tv_title, tv_auth, tv_deal;
	private CircleImageView iv_head;
	private TextView tv_name, tv_evaluationNum;
	private ImageView iv_auth;
	private LinearLayout llyt_stars;
	private RelativeLayout rlyt_historyWaybill,rlyt_commonAddress,rlyt_myWallet,rlyt_setting,rlyt_oil,rlyt_insurance;
	// 用户id
	private String  userId;
	private ImageLoader mImageLoader;

	/**
	 * Set only by the user-details callback, so it stays null until the first response arrives.
	 * The wallet tap forwards whatever value is here at that moment.
	 */
	private String accountScore;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my);
		initView();
	}
	
	

	/**
	 * Both requests run here rather than in onCreate, so the page is fetched again each time it
	 * becomes visible, for example after coming back from the info or settings screens.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		RequestUserDesc();
		RequestNumber();
	}



	private void initView() {
		mImageLoader = new ImageLoader(this, false);
		llyt_back = (LinearLayout) findViewById(R.id.llyt_back);
		llyt_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("我");
		iv_head = (CircleImageView) findViewById(R.id.iv_head);
		iv_head.setOnClickListener(this);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_auth = (TextView) findViewById(R.id.tv_auth);
		iv_auth = (ImageView) findViewById(R.id.iv_auth);
		tv_deal = (TextView) findViewById(R.id.tv_deal);
		llyt_stars = (LinearLayout) findViewById(R.id.llyt_stars);

		rlyt_historyWaybill = (RelativeLayout) findViewById(R.id.rlyt_historyWaybill);
		rlyt_historyWaybill.setOnClickListener(this);
		rlyt_commonAddress = (RelativeLayout) findViewById(R.id.rlyt_commonAddress);
		rlyt_commonAddress.setOnClickListener(this);
		rlyt_myWallet = (RelativeLayout) findViewById(R.id.rlyt_myWallet);
		rlyt_myWallet.setOnClickListener(this);
		rlyt_setting = (RelativeLayout) findViewById(R.id.rlyt_setting);
		rlyt_setting.setOnClickListener(this);
		rlyt_oil = (RelativeLayout) findViewById(R.id.rlyt_oil);
		rlyt_oil.setOnClickListener(this);
		rlyt_insurance = (RelativeLayout) findViewById(R.id.rlyt_insurance);
		rlyt_insurance.setOnClickListener(this);

		tv_evaluationNum = (TextView) findViewById(R.id.tv_evaluationNum);


		// Read once when the views are bound; RequestUserDesc uses this cached value, while
		// RequestNumber reads userId from preferences again on every call.
		userId = SPFUtil.getValue(this, "HappyFreightGood", "userId", "");

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llyt_back:
			finish();
			break;
		case R.id.iv_head:{//头像
			Intent intent = new Intent(this, MyInfoActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.rlyt_historyWaybill:{//历史运送单
			Intent historyIntent = new Intent(this, HistoryActivity.class);
			startActivity(historyIntent);
			break;
		}
		case R.id.rlyt_commonAddress:{//常用地址

			Intent adsIntent = new Intent(this, CommonAddressActivity.class);
			startActivity(adsIntent);

			break;
		}
		case R.id.rlyt_myWallet:{//我的钱包

			Intent walletIntent = new Intent();
			// Forwards the last fetched accountScore under the key "accountScore"; it is null if
			// the details request has not yet completed.
			walletIntent.putExtra("accountScore", accountScore);
			walletIntent.setClass(this, MyWalletActivity.class);
			startActivity(walletIntent);

			break;
		}
		case R.id.rlyt_setting:{//设置

			// Adds this instance to the app-wide activityList on MyApp before settings opens; the
			// list keeps the reference after this screen leaves the foreground.
			MyApp.getInstance().activityList.add(this);
			Intent setIntent = new Intent(this, SettingActivity.class);
			startActivity(setIntent);

			break;
		}
		case R.id.rlyt_oil:{//加油
			// ACTION_DIAL only opens the dialer with the number filled in; it does not place the
			// call.
			Intent oilIntent = new Intent(Intent.ACTION_DIAL);
			oilIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			oilIntent.setData(Uri.parse("tel:400-000-0000"));
			startActivity(oilIntent);
			break;
		}
		case R.id.rlyt_insurance:{//保险
			Intent insuranceIntent = new Intent(Intent.ACTION_DIAL);
			insuranceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			insuranceIntent.setData(Uri.parse("tel:400-000-0000"));
			startActivity(insuranceIntent);
			break;
		}

		default:
			break;
		}
	}
	
	
	//--------------------------------------------------------------------------
	/**
	 * 获取用户信息
	 */
	private void RequestUserDesc() {
		
		// The request body is JSON built by string concatenation, shaped as
		// {"searchUserDesc":{"userId":"<id>"}}; the reply is read back from the same
		// "searchUserDesc" key.
		String parameter = "{\"searchUserDesc\":{\"userId\":\""+userId+"\"}}";
		
		Helper.postJsonRequest(this, Constant.POST_URL, parameter, false,
				"searchUserDesc", new RequestListener() {
	
					@Override
					public void onComplete(JSONObject result) {
						try {
							String json = result.getJSONObject("searchUserDesc").toString();
							
							 UserGoodInfo  userGoodInfo = JSON.parseObject(json, UserGoodInfo.class);
							
							//设置昵称
							tv_name.setText(userGoodInfo.getName());
							
							 
							//身份认证
							if(userGoodInfo.getStatus().equals("1")){//已认证
								// Status "1" means verified, "0" means unverified, and any other
								// value means verification failed. The matching "1", "0" or "-1"
								// is saved under the preference key "auth".
								tv_auth.setText("已认证");
								iv_auth.setVisibility(View.VISIBLE);
								SPFUtil.putValue(MyActivity.this , "HappyFreightGood", "auth", "1");
							}else if(userGoodInfo.getStatus().equals("0")){//未认证
								tv_auth.setText("未认证");
								iv_auth.setVisibility(View.INVISIBLE);
								SPFUtil.putValue(MyActivity.this , "HappyFreightGood", "auth", "0");
							}else{//认证失败
								tv_auth.setText("认证失败");
								iv_auth.setVisibility(View.INVISIBLE);
								SPFUtil.putValue(MyActivity.this , "HappyFreightGood", "auth", "-1");
							}
							//设置成交量
							if(userGoodInfo.getBargainNums() == null) {
								// When there is no bargain count, "0单" is shown, instead of the
								// "null单" that concatenating a null value would produce.
								tv_deal.setText("0单");
							} else {
								tv_deal.setText(userGoodInfo.getBargainNums()+"单");
							}

							//设置头像
							if(userGoodInfo.getImage() != null&&!userGoodInfo.getImage().equals("")){
								// The grey border is drawn only when the server sends an image
								// path. The URL is Constant.IMAGE_URL followed by that path, e.g.
								// "a.jpg" gives IMAGE_URL + "a.jpg". The same path is cached as
								// "userAvatar".
								iv_head.setWithBorder(true);
								iv_head.setBorderColor(Color.parseColor("#c6c6c6"));
								iv_head.setBorderWidth(4);
								mImageLoader.DisplayImage(Constant.IMAGE_URL
										+ userGoodInfo.getImage(), iv_head);
								SPFUtil.putValue(MyActivity.this , "HappyFreightGood", "userAvatar", userGoodInfo.getImage());
							}else{
								// A null or empty image path shows the default drawable with no
								// border and leaves the stored "userAvatar" as it was.
								iv_head.setWithBorder(false);
								iv_head.setImageDrawable(getResources().getDrawable(R.drawable.icon_my_hread));
							}

							//设置积分
							Utils.setStars(MyActivity.this, llyt_stars, userGoodInfo.getScore());

							accountScore = userGoodInfo.getAccountScore();
						

						} catch (JSONException e) {
							// A missing "searchUserDesc" object is only logged; the views and
							// accountScore keep their earlier values.
							e.printStackTrace();
						}
					}
	
					@Override
					public void onFail(String code) {
						
					}
				});
	}
	
	
	private void RequestNumber(){
		String token = SPFUtil.getValue(this, "HappyFreightGood",
				"token", "");
		String id = SPFUtil.getValue(this, "HappyFreightGood",
				"userId", "");
		// The body carries the token, the id and a fixed type of "0", all under the
		// "searchEvaluateNumber" key that the reply is read from.
		String Parameter = "{\"searchEvaluateNumber\":{\"token\":\""+token+"\",\"id\":\""+id+"\",\"type\":\"0\"}}";

		Helper.postJsonRequest(this, Constant.POST_URL, Parameter, true,
				"searchEvaluateNumber", new RequestListener() {

					@Override
					public void onComplete(JSONObject result) {
						try {
							String json = result.getJSONObject("searchEvaluateNumber").toString();

							EvaluateNumber  evaluateNumber = JSON.parseObject(json, EvaluateNumber.class);

							// A total of 3 shows "3单待评价". A total of zero or less hides the label
							// with INVISIBLE, so it still takes up layout space.
							if(evaluateNumber.getTotal() > 0){
								tv_evaluationNum.setVisibility(View.VISIBLE);
								tv_evaluationNum.setText(evaluateNumber.getTotal()+"单待评价");
							}else{
								tv_evaluationNum.setVisibility(View.INVISIBLE);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFail(String code) {
					}
				});
	}

}
