/*
 * Lets the user pick a place on an AMap map and hands it back to the calling screen. The camera
 * first opens at a longitude and latitude read from preferences. A marker is fixed at the screen
 * centre by pixel position. Each time the camera stops, `location` is set at once and a
 * reverse-geocode is started, and its asynchronous reply fills `addressName`, `province`, `city`
 * and `district`. A typed search runs a forward geocode that moves the camera, and the
 * keyword-search screen returns a "longitude,latitude" string that does the same. The confirm
 * button returns all five values with result code 5, but only once every one of them is non-empty.
 */
package com.galrotro.happy_freight_good.activity_home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.galrotro.happy_freight_good.R;
import com.galrotro.happy_freight_good.utils.Helper;
import com.galrotro.happy_freight_good.utils.SPFUtil;

/**
 * Registers itself for map, camera, touch, click and geocode callbacks, so every event lands in
 * the methods below.
 */
public class LocationActivity extends Activity implements View.OnClickListener,
		AMap.OnMapClickListener, AMap.OnCameraChangeListener, AMap.OnMapTouchListener,
		GeocodeSearch.OnGeocodeSearchListener {
	private MapView mapView;
	private AMap aMap;
	private MarkerOptions markerOptions = null;
	/** The centre marker; a new address replaces it. */
	private Marker marker;
	/**
	 * Holds "longitude,latitude" with longitude first, the reverse of `LatLng` order; for example,
	 * 116.4 and 39.9 become "116.4,39.9".
	 */
	private String location = null;
	private String addressName;
	/**
	 * Only `district` starts as ""; `province` and `city` start null, and the confirm checks treat
	 * null as not ready.
	 */
	String province, city,district = "";
	private RelativeLayout titleLayout;
	/**
	 * Created while the activity is constructed on the main thread, so runnables posted to it run
	 * on the UI thread.
	 */
	Handler handler = new Handler();
	private TextView btn_ok;
	private TextView et_search;
	private TextView btn_search;
	private GeocodeSearch geocoderSearch;
	private LinearLayout btn_keyword_search;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location);
		initView(savedInstanceState);
	}

	/**
	 * 初始化控件
	 * @param savedInstanceState
	 */
	private void initView(Bundle savedInstanceState) {
		mapView = (MapView) findViewById(R.id.map);
		mapView.onCreate(savedInstanceState);// 此方法必须重写
		Helper.setButtonBackEvent(this, findViewById(R.id.llyt_back));
		titleLayout = ((RelativeLayout) findViewById(R.id.title_h));
		((TextView) findViewById(R.id.tv_title)).setText("定位");
		btn_ok = (TextView) findViewById(R.id.tv_custom);
		btn_ok.setVisibility(View.VISIBLE);
		btn_ok.setText("确定");
		btn_ok.setOnClickListener(this);
		if (aMap == null) {
			aMap = mapView.getMap();

			aMap.setOnMapClickListener(this);
			aMap.setOnCameraChangeListener(this);
			aMap.setOnMapTouchListener(this);
			markerOptions = new MarkerOptions();
			markerOptions.icon(BitmapDescriptorFactory.defaultMarker(0));
			markerOptions.draggable(true);

			// Missing preferences fall back to "0.0", so with no saved position the camera opens
			// at latitude 0, longitude 0 at zoom 20.
			double longitude = Double.parseDouble(SPFUtil.getValue(this, "HappyFreightGood", "longitude", "0.0"));
			double latitude = Double.parseDouble(SPFUtil.getValue(this, "HappyFreightGood", "latitude", "0.0"));

			location = longitude + "," + latitude;
			aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 20));
		}

		// Polls every 100 ms until the title bar has a non-zero height, because the marker's pixel
		// position subtracts that height. It then posts marker creation to the UI thread and
		// leaves the loop, which ends only through this `break`; an interrupt is printed and
		// polling goes on.
		new Thread() {
			@Override
			public void run() {
				super.run();
				while (true) {
					try {
						Thread.sleep(100);
						if (titleLayout.getHeight() != 0) {

							handler.post(new Runnable() {
								@Override
								public void run() {
									DisplayMetrics dm = getResources().getDisplayMetrics();
									marker = aMap.addMarker(markerOptions);
									marker.setRotateAngle(0);
									// x is half the screen width and y is half the screen height
									// minus the title height; for example, 1080×1920 with a 150 px
									// title gives (540, 810).
									marker.setPositionByPixels(dm.widthPixels / 2,
											(dm.heightPixels / 2) - titleLayout.getHeight());
									marker.showInfoWindow();
								}
							});
							break;
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();

		et_search = (TextView) findViewById(R.id.et_search);
		btn_search = (TextView) findViewById(R.id.btn_search);

		btn_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String search = et_search.getText().toString().trim();
				if (search != null && !"".equals(search)) {
					getLatlon(search);
					/**
					 * 点击搜索按钮后隐藏键盘
					 */
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					// The keyboard is hidden only when the input method reports itself active.
					boolean isOpen = imm.isActive();
					if (isOpen) {
						imm.hideSoftInputFromWindow(btn_search.getWindowToken(), 0);
					}
				} else {
					Helper.showToast(LocationActivity.this, "请输入地址");
				}

			}
		});
		btn_keyword_search = (LinearLayout) findViewById(R.id.btn_keyword_search);
		btn_keyword_search.setOnClickListener(this);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	@Override
	public void onCameraChange(CameraPosition arg0) {

	}

	@Override
	public void onMapClick(LatLng arg0) {

	}

	/**
	 * Makes a fresh `GeocodeSearch` on every call, with this activity as listener, so the reply
	 * arrives in `onRegeocodeSearched`.
	 */
	public void getAddress(final LatLonPoint latLonPoint) {
		geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(this);
		// 第一个参数表示一个Latlng(经纬度)，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);
		geocoderSearch.getFromLocationAsyn(query);
	}

	@Override
	public void onCameraChangeFinish(CameraPosition cameraPosition) {
		// location changes at once; addressName, province, city and district are emptied until the
		// asynchronous reply reaches onRegeocodeSearched, so a confirm before it is refused.
		addressName = province = city = district = "";
		// `LatLonPoint` takes latitude first, while `location` below is built longitude first.
		LatLonPoint latLonPoint = new LatLonPoint(cameraPosition.target.latitude, cameraPosition.target.longitude);
		getAddress(latLonPoint);
		Log.e("字符截取", cameraPosition.target.latitude + "  ,  " + cameraPosition.target.longitude);
		location = cameraPosition.target.longitude + "," + cameraPosition.target.latitude;
	}

	@Override
	public void onTouch(MotionEvent arg0) {

	}

	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
		// Code 0 counts as success; 27 and 32 are shown with the network and key error strings,
		// and any other code is appended to the generic error text.
		if (rCode == 0) {
			if (result != null && result.getGeocodeAddressList() != null && result.getGeocodeAddressList().size() > 0) {
				// 得到经纬度之后在地图上进行移动
				
				GeocodeAddress address = result.getGeocodeAddressList().get(0);
				addressName = address.getFormatAddress();
				province = address.getProvince();
				city = address.getCity();
				district = address.getDistrict();
				aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(address.getLatLonPoint().getLatitude(),
						address.getLatLonPoint().getLongitude()), 20));
			} else {
				Helper.showDialog(LocationActivity.this, "此地址无效，请重新填写详细地址", false);
			}
		} else if (rCode == 27) {
			Helper.showToast(LocationActivity.this, getString(R.string.error_network));
		} else if (rCode == 32) {
			Helper.showToast(LocationActivity.this, getString(R.string.error_key));
		} else {
			Helper.showToast(LocationActivity.this, getString(R.string.error_other) + rCode);
		}

	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// A non-zero code or a missing formatted address is ignored silently, so the fields
		// cleared at camera stop stay empty and confirm keeps refusing.
		if (rCode == 0) {
			if (result != null && result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null) {
				addressName = result.getRegeocodeAddress().getFormatAddress();

				province = result.getRegeocodeAddress().getProvince();
				city = result.getRegeocodeAddress().getCity();
				district = result.getRegeocodeAddress().getDistrict();
				// The match checks whether the name contains the text, so a province such as "上海市"
				// is copied into `city` unchanged.
				if (province.indexOf("北京") >= 0 || province.indexOf("天津") >= 0 || province.indexOf("上海") >= 0
						|| province.indexOf("重庆") >= 0) {
					city = province;
				}
				// When `city` is still empty, `district` is used only if it contains "市";
				// otherwise `city` stays empty and confirm refuses.
				if ("".equals(city) || city == null) {
					// 为直辖市时把区县赋值给市
					if (district.indexOf("市") >= 0) {
						city = district;
					}
				}

				System.out.println("请求逆地城市：" + province + "  ,  " + city + "  ,  " + district);
				// The title is set on the shared options, so every marker made from them
				// afterwards shows this address.
				markerOptions.title(addressName);
				DisplayMetrics dm = getResources().getDisplayMetrics();
				// Each successful reply replaces the centre marker with one carrying the address
				// title, placed at the same centre pixels as the first one.
				if (marker != null) {
					marker.remove();
				}
				marker = aMap.addMarker(markerOptions);
				marker.setRotateAngle(0);
				marker.setPositionByPixels(dm.widthPixels / 2, (dm.heightPixels / 2) - titleLayout.getHeight());
				marker.showInfoWindow();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 2 is handled, whatever the request code. The returned `location` is
		// split on the comma, with index 1 as latitude and index 0 as longitude; for example,
		// "116.4,39.9" becomes LatLng(39.9, 116.4).
		if (resultCode == 2) {
			Bundle b = data.getExtras(); // data为B中回传的Intent
			if (b != null) {
				System.out.println("请求我先先先先先：" + province + "  ,  " + city + "  ,  " + district);

				location = b.getString("location");
				aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
						new LatLng(Double.parseDouble(location.split(",")[1]), Double.parseDouble(location.split(",")[0])), 20));
			}

		}
	}

	@Override
	public void onClick(View view) {
		// Confirm requires all five values to be non-null and non-empty, checked in the order
		// location, address, province, city, district. Any failure, and any `NullPointerException`
		// on the way, shows the same "still querying" dialog.
		if (view == btn_ok) {
			try {
				System.out.println("请求：" + location);
				System.out.println("请求：" + addressName);
				System.out.println("请求：" + province);
				System.out.println("请求：" + city);
				System.out.println("请求：" + district);

				// Putting `"".equals(x)` first keeps the check null-safe; a null value falls
				// through to the `!= null` test.
				if (!"".equals(location) && location != null) {
					if (!"".equals(addressName) && addressName != null) {
						if (!"".equals(province) && province != null) {
							if (!"".equals(city) && city != null) {
								if (!"".equals(district) && district != null) {
									Intent i = new Intent();
									i.putExtra("location", location);
									i.putExtra("addressName", addressName);
									i.putExtra("province", province);
									i.putExtra("city", city);
									i.putExtra("district", district);
									// The caller receives result code 5 together with the five
									// string extras named above.
									LocationActivity.this.setResult(5, i);
									LocationActivity.this.finish();
								} else {
									Helper.showDialog(this, "定位详细地址,还在查询中", false);
								}
							} else {
								Helper.showDialog(this, "定位详细地址,还在查询中", false);
							}
						} else {

							Helper.showDialog(this, "定位详细地址,还在查询中", false);
						}
					} else {

						Helper.showDialog(this, "定位详细地址,还在查询中", false);
					}
				} else {

					Helper.showDialog(this, "定位详细地址,还在查询中", false);
				}
			} catch (NullPointerException e) {

				Helper.showDialog(this, "定位详细地址,还在查询中", false);
			}
		} else if (view == btn_keyword_search) {
			Intent intent = new Intent(LocationActivity.this, MapKeywordSearchActivity.class);
			// Request code 1 is sent, but `onActivityResult` tests only the result code.
			startActivityForResult(intent, 1);
		}

	}

	public void getLatlon(String name) {
		geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(this);
		// The second argument is the city filter for the query, taken as the first two characters
		// of the input; for example, "上海浦东" gives "上海", and a one-character input is used whole.
		GeocodeQuery query = new GeocodeQuery(name, name.length() >= 2 ? name.substring(0, 2) : name);
		geocoderSearch.getFromLocationNameAsyn(query);
	}
}
