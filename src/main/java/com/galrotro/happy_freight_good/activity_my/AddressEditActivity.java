/*
 * Add-or-edit screen for one saved address, where a frequentAddressId extra of "0" means add and
 * any other value means edit. In edit mode the region tree is loaded from an asset and the
 * incoming areaCode is resolved to a slash-joined region label. That label, with its slashes
 * removed, is stripped from the stored address to prefill the detail field. CityDialog can change
 * the region, updating both label and areaCode. The done button joins label and detail, drops the
 * slashes and posts them with areaCode, closing on rsp_code "1".
 */
package com.galrotro.happy_freight_good.activity_my;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.galrotro.happy_freight_good.R;
import com.galrotro.happy_freight_good.entity.Area;
import com.galrotro.happy_freight_good.entity.City;
import com.galrotro.happy_freight_good.entity.Province;
import com.galrotro.happy_freight_good.utils.Constant;
import com.galrotro.happy_freight_good.utils.Helper;
import com.galrotro.happy_freight_good.utils.RequestListener;
import com.galrotro.happy_freight_good.utils.SPFUtil;
import com.galrotro.happy_freight_good.view.CityDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/*
 	此界面为常用地址增加或者编辑
 	frequentAddressId:0为增加，其他为编辑
 */
public class AddressEditActivity extends Activity implements View.OnClickListener{

	private LinearLayout llyt_back;
	private TextView tv_title;
	private TextView tv_custom; //头部自定义
	private RelativeLayout rlyt_choose_address;
	private TextView tv_address;
	private EditText et_detail_address;
	private String frequentAddressId;  // 常用地址ID
	
	private String token;
	private String userId;
	private String mAddress;
	/**
	 * Seeded from the intent in edit mode and replaced by each CityDialog pick; in add mode it is
	 * null until a pick, but the empty-label check in RequestAddOrEdit blocks saving before then.
	 */
	private String areaCode;
	private ArrayList<Area> areaList = new ArrayList<Area>();
	private ArrayList<City> cityList = new ArrayList<City>();
	private ArrayList<Province> provinceList = new ArrayList<Province>();
	/**
	 * Slash-joined region label built by getAreaName; stays null when no area matches the code.
	 */
	private String name;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_edit);
		initView();
	}

	private void initView() {
		frequentAddressId = getIntent().getExtras().getString("frequentAddressId");
		tv_title = (TextView) findViewById(R.id.tv_title);
		if(frequentAddressId.equals("0")) {
			tv_title.setText("新增地址");
		} else {
			tv_title.setText("编辑地址");
			mAddress = getIntent().getExtras().getString("address");
			areaCode  = getIntent().getExtras().getString("areaCode");
			// The tree must be parsed first, because getAreaName walks provinceList and finds
			// nothing while it is empty.
			parseProvinceList();
			getAreaName(areaCode);
		}
		llyt_back = (LinearLayout) findViewById(R.id.llyt_back);
		llyt_back.setOnClickListener(this);
		tv_custom = (TextView) findViewById(R.id.tv_custom);
		tv_custom.setVisibility(View.VISIBLE);
		tv_custom.setText("完成");
		tv_custom.setOnClickListener(this);
		rlyt_choose_address = (RelativeLayout) findViewById(R.id.rlyt_choose_address);
		rlyt_choose_address.setOnClickListener(this);
		tv_address = (TextView) findViewById(R.id.tv_address);
		et_detail_address  = (EditText) findViewById(R.id.et_detail_address);
		token = SPFUtil.getValue(this, "HappyFreightGood", "token", "");
		userId = SPFUtil.getValue(this, "HappyFreightGood", "userId", "");
		if(!frequentAddressId.equals("0")) {
			tv_address.setText(name);
			String cleanName =  name.replaceAll("/", "");
			// With name "A/B/C", cleanName is "ABC", and a stored address "ABC5 Road" leaves "5
			// Road", reversing how RequestAddOrEdit joined them.
			String detailAddress =  mAddress.replace(cleanName, "");
			et_detail_address.setText(detailAddress);
			et_detail_address.requestFocus(); //请求获取焦点
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llyt_back:
			finish();
			break;
		case R.id.tv_custom:
			// 点击完成事件
			RequestAddOrEdit();
			break;
		case R.id.rlyt_choose_address:
			// 选择地址
			showAddressDialog();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 弹出地址选择框
	 */
	private void showAddressDialog() {

		final CityDialog cityDialog = new CityDialog(AddressEditActivity.this,R.style.Dialog_Fullscreen,true);
		cityDialog.setAreaResult(new CityDialog.AreaResult() {
			
			@Override
			public void areaResult(String provinceName, String cityName, String districtName, String areaCode) {
				// If province, city and district are all "A", only "A" is shown; if province and
				// city are "A" with district "C", "A/C" is shown; any other mix shows "A/B/C".
				if (provinceName.equals(cityName)&&cityName.equals(districtName)) {
					tv_address.setText(districtName);
				} else if(provinceName.equals(cityName) && !cityName.equals(districtName)) {
					tv_address.setText(cityName + "/" + districtName);
				} else {
					tv_address.setText(provinceName + "/" + cityName + "/" + districtName);
				}
				AddressEditActivity.this.areaCode = areaCode;
			}
		});
		cityDialog.show();
	}
	
	/**
	 * 请求增加或者修改常用地址接口
	 */
	private void RequestAddOrEdit() { 
		String address = et_detail_address.getText().toString();
		if(tv_address.getText().toString().equals("")){
			Helper.showToast(this, "请选择地区");
		} else if(address.equals("")){
			Helper.showToast(this, "请输入详细地址");
		} else { 
			// Label and detail are joined and every slash is dropped, so "A/B/C" plus "5 Road" is
			// saved as "ABC5 Road".
			address = tv_address.getText().toString() + address;
			address = address.replaceAll("/","");
			// Only the address goes through JSONObject.quote, which escapes it and supplies its
			// own surrounding quotes; token, userId, areaCode and the id are placed between
			// literal quotes unchanged.
			String parameter = "{\"modifyFrequentAddress\":{\"token\":\"" +
					token+ "\",\"userId\":\"" +
					userId+ "\",\"areaCode\":\"" +
					areaCode+ "\",\"address\":" +
					JSONObject.quote(address)+ ",\"frequentAddressId\":\"" +
					frequentAddressId+"\"}}";
			Helper.postJsonRequest(this, Constant.POST_URL, parameter, true,
					"modifyFrequentAddress", new RequestListener() {
				@Override
				public void onComplete(JSONObject result) {
					try {
						String rsp_code = result.getJSONObject("modifyFrequentAddress").getString("rsp_code");
						// rsp_code "1" counts as saved; any other code shows the failure toast and
						// keeps the screen open for another try.
						if(rsp_code.equals("1")){
							Helper.showToast(AddressEditActivity.this, "保存成功");
							finish();
						} else {
							Helper.showToast(AddressEditActivity.this, "保存失败");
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
	
	/**
	 * 设置界面地址
	 * @param areaCode
	 */
	private void getAreaName(String areaCode){
		// Walks every province, city and area without stopping, so if several areas share the code
		// the last match sets name; the cityList and areaList fields are overwritten as scratch
		// during the walk.
		for (int i = 0; i < provinceList.size(); i++) {
			cityList = provinceList.get(i).getChild();				
			for (int j = 0; j < cityList.size(); j++) {
					areaList = cityList.get(j).getChild();
					for (int k = 0; k < areaList.size(); k++) {
						if(areaList.get(k).getCode().equals(areaCode)){
							// A province named "全国" yields that single label whatever the city or
							// area; a province whose city has the same name drops the repeated
							// city level.
							if (provinceList.get(i).getName().equals("全国")) {
								name = "全国";
							} else {
								if(provinceList.get(i).getName().equals(cityList.get(j).getName())) {
									name = provinceList.get(i).getName();
									name = name + "/" + areaList.get(k).getName();
								} else {
									name = provinceList.get(i).getName();
									name = name + "/" + cityList.get(j).getName();
									name = name + "/" + areaList.get(k).getName();
								}
							}
						}
					}
			} 		
		}
	}
	
	/** 加载省市区json文件 */
	private ArrayList<Province> parseProvinceList() {
		try {
			InputStream inputStream = getAssets().open("city_list");
			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
			// Only the first line is read, so the asset must hold the whole JSON array on one
			// line; on IOException provinceList keeps its empty list and null is returned.
			String content = reader.readLine();
			reader.close();
			provinceList = (ArrayList<Province>) JSON.parseArray(content, Province.class);
			return provinceList;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
}
