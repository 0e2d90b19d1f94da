/*
 * Collects a city and a truck type, then opens SearchResultActivity with both ids. Each choice is
 * kept as a String tag on its TextView. The city tag is set by the CityDialog callback, and the
 * truck tag by the result returned from ChooseCarTypeActivity. The search button reads both tags
 * back and stops with a toast while either one is null or empty.
 */
package com.galrotro.happy_freight_good.activity_home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrotro.happy_freight_good.R;
import com.galrotro.happy_freight_good.utils.Helper;
import com.galrotro.happy_freight_good.view.CityDialog;
import com.galrotro.happy_freight_good.view.SAutoBgButton;

public class SearchActivity extends Activity implements View.OnClickListener {
	private LinearLayout llyt_back;
	private TextView tv_title;


	private LinearLayout llyt_cityChoose,llyt_truckTypeChoose;
	private TextView tv_city,tv_truckType;
	private SAutoBgButton btn_search;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		initView();
	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("搜索");
		
		llyt_back = (LinearLayout) findViewById(R.id.llyt_back);
		llyt_back.setOnClickListener(this);

		llyt_cityChoose = (LinearLayout) findViewById(R.id.llyt_cityChoose);
		llyt_cityChoose.setOnClickListener(this);
		llyt_truckTypeChoose = (LinearLayout) findViewById(R.id.llyt_truckTypeChoose);
		llyt_truckTypeChoose.setOnClickListener(this);

		btn_search = (SAutoBgButton) findViewById(R.id.btn_search);
		btn_search.setOnClickListener(this);

		tv_city = (TextView) findViewById(R.id.tv_city);
		tv_truckType = (TextView) findViewById(R.id.tv_truckType);

		tv_city.setText("全国");
		// The default tag "1000" goes with the label "全国", so a search can run without ever
		// opening the city dialog.
		tv_city.setTag("1000");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llyt_back:
			finish();
			break;
		case R.id.btn_search:
			String cityId = (String) tv_city.getTag();
			if( cityId == null || "".equals(cityId)){
                Helper.showToast(SearchActivity.this , "请选择车源所在城市");
				return ;
			}
			// The truck tag stays null until ChooseCarTypeActivity returns a choice, so searching
			// before picking a truck type only shows the toast.
			String truckId = (String) tv_truckType.getTag();
			if( truckId == null || "".equals(truckId)){
                Helper.showToast(SearchActivity.this , "请选择车的类型");
				return ;
			}

			Intent searchIntent = new Intent(this , SearchResultActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("truckId", truckId);
			bundle.putString("cityId", cityId);
			searchIntent.putExtras(bundle);
			startActivity(searchIntent);
			break;
		case R.id.llyt_cityChoose:{

			CityDialog dialog = new CityDialog(this, R.style.Dialog_Fullscreen,false);
			
			dialog.setCityResult(new CityDialog.CityResult() {
				
				@Override
				public void cityResult(String cityName, int cityID) {
					tv_city.setText(cityName);
					// The int id is turned into a String because the search handler casts the tag
					// to String; an Integer tag would make that cast throw.
					tv_city.setTag(cityID+"");
				}
			});
			
			dialog.show();
			break;
		}
		case R.id.llyt_truckTypeChoose:
			Intent carChooseIntent = new Intent(this , ChooseCarTypeActivity.class);
			// Request code 1 is not checked later; onActivityResult reacts only to result code 2.
			startActivityForResult(carChooseIntent, 1);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 2 means a truck type was chosen; its name is shown from the "truck_name"
		// extra and its id is stored as the tag from "truck_id".
		if(resultCode==2){
			Bundle bundle = data.getExtras();
			if(bundle != null){
				String truckType = bundle.getString("truck_name");
				String truckId = bundle.getString("truck_id");
				//车型回显
				tv_truckType.setText(truckType);
				tv_truckType.setTag(truckId);
			}
		}
	}

}
