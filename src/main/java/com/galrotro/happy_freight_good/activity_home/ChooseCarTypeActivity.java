/*
 * Lets the user pick a truck type from a list loaded from the server and returns it to the caller.
 * onCreate builds the list first and then requests the types. The request callback refills
 * truckTypeList in place and tells the adapter to redraw. Tapping a row sends the row's name and
 * code back with result code 2, then closes the screen.
 */
package com.galrotro.happy_freight_good.activity_home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.galrotro.happy_freight_good.R;
import com.galrotro.happy_freight_good.adapter.LazyAdapter;
import com.galrotro.happy_freight_good.entity.GoodsType;
import com.galrotro.happy_freight_good.utils.Constant;
import com.galrotro.happy_freight_good.utils.Helper;
import com.galrotro.happy_freight_good.utils.RequestListener;
import com.galrotro.happy_freight_good.utils.SPFUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择车型：点击一项以结果码 2 返回 "truck_name" 和 "truck_id"。
 * 车型与货物类型一样是 code + name，所以沿用 GoodsType。
 */
public class ChooseCarTypeActivity extends Activity {

	private TextView tv_title;
	private ListView truckTypeListView;
	private LazyAdapter truckTypeAdapter;
	/**
	 * Shared with truckTypeAdapter by reference. It is only changed in place (clear and addAll),
	 * so the adapter always sees the current contents.
	 */
	private ArrayList<GoodsType> truckTypeList = new ArrayList<GoodsType>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_car_type);
		// initView must run before getTruckTypes, because the request callback calls
		// truckTypeAdapter.notifyDataSetChanged.
		initView();
		getTruckTypes();
	}

	private void initView() {
		Helper.setButtonBackEvent(this, findViewById(R.id.llyt_back));
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("选择车型");

		truckTypeListView = (ListView) findViewById(R.id.truckTypeListView);
		truckTypeAdapter = new LazyAdapter(this, truckTypeList) {
			@Override
			public View layoutView(ArrayList<?> list, int position, View view) {
				if (view == null) {
					view = LayoutInflater.from(ChooseCarTypeActivity.this).inflate(R.layout.item_truck_type, null);
				}
				TextView tv_truckName = (TextView) view.findViewById(R.id.tv_truckName);
				tv_truckName.setText(truckTypeList.get(position).getName());
				return view;
			}
		};
		truckTypeListView.setAdapter(truckTypeAdapter);
		truckTypeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes truckTypeList directly. The adapter shows that same list,
				// so row and item match.
				GoodsType truckType = truckTypeList.get(position);
				Intent intent = new Intent();
				intent.putExtra("truck_name", truckType.getName());
				intent.putExtra("truck_id", truckType.getCode());
				// The caller tells this result apart by the code 2. The type's code travels as
				// "truck_id".
				setResult(2, intent);
				finish();
			}
		});
	}

	// 获取车型
	private void getTruckTypes() {
		try {
			// json2 goes into json1 before it gets its token. json1 holds json2 itself, so the
			// token still appears in json1.toString().
			JSONObject json1 = new JSONObject();
			JSONObject json2 = new JSONObject();
			json1.put("searchTruckTypes", json2);
			json2.put("token", SPFUtil.getValue(this, "HappyFreightGood", "token", ""));
			Helper.postJsonRequest(this, Constant.POST_URL, json1.toString(), true, "searchTruckTypes",
					new RequestListener() {
						@Override
						public void onComplete(JSONObject result) {
							try {
								// The "rows" array under "searchTruckTypes" is mapped onto
								// GoodsType objects by field name.
								ArrayList<GoodsType> arrTruckType = (ArrayList<GoodsType>) JSON.parseArray(result
										.getJSONObject("searchTruckTypes").getJSONArray("rows").toString(),
										GoodsType.class);
								// Clearing and refilling in place keeps the list object the
								// adapter holds. Assigning a new list would leave the adapter
								// showing the old one.
								truckTypeList.clear();
								truckTypeList.addAll(arrTruckType);
								truckTypeAdapter.notifyDataSetChanged();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFail(String code) {
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
