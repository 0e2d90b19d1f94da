/*
 * Start-up advert screen: it requests one advert, shows its image and opens the advert's url in a
 * browser when the image is tapped. Three seconds after a good response it opens login and closes
 * itself. A failed request, or a response that cannot be read, opens login at once.
 */
package com.galrotro.happy_freight_good.activity_main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.galrotro.happy_freight_good.R;
import com.galrotro.happy_freight_good.activity_my.LoginActivity;
import com.galrotro.happy_freight_good.entity.Adverts;
import com.galrotro.happy_freight_good.utils.Constant;
import com.galrotro.happy_freight_good.utils.Helper;
import com.galrotro.happy_freight_good.utils.ImageLoader;
import com.galrotro.happy_freight_good.utils.RequestListener;
import com.galrotro.happy_freight_good.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 广告界面
 *
 */
public class AdvertActivity extends Activity{
	private Handler mHandler;
	private ImageView img_advert;
	private ImageLoader mImageLoader;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advert);
		initView();
	}
	
	private void initView(){
		mImageLoader = new ImageLoader(AdvertActivity.this, false);
		mHandler = new Handler();
		img_advert = (ImageView) findViewById(R.id.img_advert);
		RequestAdverts();
	}
	
	/**
	 * @Description: 请求广告方法
	 *
	 */
	private void RequestAdverts() {
		// Fixed request body; the advert comes back under the same "adverts" key that onComplete
		// reads.
		String parameter = "{\"adverts\":{\"param\":\"1\"}}";
		Helper.postJsonRequest(AdvertActivity.this, Constant.POST_URL, parameter,
				false, "adverts", new RequestListener() {
					@Override
					public void onComplete(JSONObject jo) {
						try {
							String json = jo.getJSONObject("adverts").toString();
							final Adverts adverts = JSON.parseObject(json,
									Adverts.class);
							 mImageLoader.DisplayImage(Constant.IMAGE_URL+adverts.getImg(), img_advert);
							 img_advert.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									Utils.browseWeb(AdvertActivity.this, adverts.getUrl());
								}
							});
							  // The 3000 ms timer runs whether or not the image is tapped; finish
							  // removes this screen, so going back from login does not return
							  // here.
							  mHandler.postDelayed(new Runnable() {
										
									@Override
									public void run() {
										Intent intent = new Intent(AdvertActivity.this,LoginActivity.class);
										startActivity(intent);
										finish();
									}
								}, 3000);
						} catch (JSONException e) {
							e.printStackTrace();
							// A parse error takes the same path as a failed request.
							onFail(null);
						}
					}

					@Override
					public void onFail(String code) {
						// On request failure, or an advert that cannot be read, the advert is skipped
						// and login opens immediately.
						Intent intent = new Intent(AdvertActivity.this,LoginActivity.class);
						startActivity(intent);
						finish();
					}
		});
	}
}
