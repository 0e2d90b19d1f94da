/*
 * Lets the user type a place name and pick one of the matching addresses from AMap geocoding. The
 * search button trims the keyword, rejects an empty one, hides the keyboard and calls search.
 * search starts an asynchronous lookup whose answer arrives in onGeocodeSearched. That callback
 * refills addressList, which the adapter shows. Tapping a row returns its coordinates as
 * "longitude,latitude" with result code 2.
 */
package com.galrotro.happy_freight_good.activity_home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.galrotro.happy_freight_good.R;
import com.galrotro.happy_freight_good.adapter.LazyAdapter;
import com.galrotro.happy_freight_good.utils.Helper;

import java.util.ArrayList;

/**
 * 地图关键字搜索：输入关键字，列出地理编码的匹配地址，点击一项以结果码 2 返回
 * "location"（"经度,纬度"）。
 */
public class MapKeywordSearchActivity extends Activity implements GeocodeSearch.OnGeocodeSearchListener {

	private TextView tv_title;
	private EditText et_keyword;
	private TextView btn_search;
	private TextView tv_prompt;
	private ListView addressListView;
	private LazyAdapter addressAdapter;
	/**
	 * Shared with addressAdapter by reference and only changed in place, so notifyDataSetChanged
	 * shows the newest result.
	 */
	private ArrayList<GeocodeAddress> addressList = new ArrayList<GeocodeAddress>();
	/**
	 * Replaced on every search, so each lookup runs on a new GeocodeSearch.
	 */
	private GeocodeSearch geocoderSearch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map_keyword_search);
		initView();
	}

	private void initView() {
		Helper.setButtonBackEvent(this, findViewById(R.id.llyt_back));
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("搜索地址");

		et_keyword = (EditText) findViewById(R.id.et_keyword);
		tv_prompt = (TextView) findViewById(R.id.tv_prompt);
		btn_search = (TextView) findViewById(R.id.btn_search);
		btn_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String keyword = et_keyword.getText().toString().trim();
				// The keyword was trimmed first, so input of only spaces is also rejected here.
				if ("".equals(keyword)) {
					Helper.showToast(MapKeywordSearchActivity.this, "请输入关键字");
					return;
				}
				// 搜索后隐藏键盘
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(btn_search.getWindowToken(), 0);
				search(keyword);
			}
		});

		addressListView = (ListView) findViewById(R.id.addressListView);
		addressAdapter = new LazyAdapter(this, addressList) {
			@Override
			public View layoutView(ArrayList<?> list, int position, View view) {
				if (view == null) {
					view = LayoutInflater.from(MapKeywordSearchActivity.this).inflate(R.layout.item_map_keyword, null);
				}
				GeocodeAddress address = addressList.get(position);
				TextView tv_address = (TextView) view.findViewById(R.id.tv_address);
				TextView tv_area = (TextView) view.findViewById(R.id.tv_area);
				tv_address.setText(address.getFormatAddress());
				// Joins province, city and district with single spaces, e.g. "P C D".
				tv_area.setText(address.getProvince() + " " + address.getCity() + " " + address.getDistrict());
				return view;
			}
		};
		addressListView.setAdapter(addressAdapter);
		addressListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				GeocodeAddress address = addressList.get(position);
				// 与 LocationActivity 一致："经度,纬度"
				Intent intent = new Intent();
				// Longitude comes first. A point at longitude 120.1 and latitude 30.2 is sent as
				// "120.1,30.2".
				intent.putExtra("location", address.getLatLonPoint().getLongitude() + ","
						+ address.getLatLonPoint().getLatitude());
				setResult(2, intent);
				finish();
			}
		});
	}

	private void search(String keyword) {
		// The listener is set before the query starts, so the answer reaches onGeocodeSearched.
		geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(this);
		// 城市为空表示全国范围
		GeocodeQuery query = new GeocodeQuery(keyword, "");
		// Returns at once. The list changes only when the callback runs.
		geocoderSearch.getFromLocationNameAsyn(query);
	}

	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
		// Code 0 is the success path. The list is cleared even when the result is null, and the
		// prompt shows whenever nothing matched.
		if (rCode == 0) {
			addressList.clear();
			if (result != null && result.getGeocodeAddressList() != null) {
				addressList.addAll(result.getGeocodeAddressList());
			}
			addressAdapter.notifyDataSetChanged();
			tv_prompt.setVisibility(addressList.size() > 0 ? View.GONE : View.VISIBLE);
		} else if (rCode == 27) {
			Helper.showToast(this, getString(R.string.error_network));
		} else if (rCode == 32) {
			Helper.showToast(this, getString(R.string.error_key));
		} else {
			Helper.showToast(this, getString(R.string.error_other) + rCode);
		}
	}

	/**
	 * Required by the listener interface. This screen only starts name-to-location lookups, so
	 * nothing arrives here.
	 */
	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
	}
}
