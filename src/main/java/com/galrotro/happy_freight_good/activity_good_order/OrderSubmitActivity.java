/*
 * Shows the truck owners picked on the previous screen and sends them to the server as one
 * confirmation for a manifest. onCreate reads the manifest id and the selected list from the
 * Intent extras. initView fills the header, the owner and truck totals, and the list from those
 * two fields. The confirm button calls confirmTrucks, which posts every owner's truckpadroneId. On
 * success it finishes each activity in MyApp's shared list, then opens WaybillActivity for the
 * same manifest and closes itself.
 */
package com.galrotro.happy_freight_good.activity_good_order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galrotro.happy_freight_good.R;
import com.galrotro.happy_freight_good.activity_main.MyApp;
import com.galrotro.happy_freight_good.adapter.LazyAdapter;
import com.galrotro.happy_freight_good.entity.DriverOrderDeal;
import com.galrotro.happy_freight_good.utils.Constant;
import com.galrotro.happy_freight_good.utils.Helper;
import com.galrotro.happy_freight_good.utils.RequestListener;
import com.galrotro.happy_freight_good.utils.SPFUtil;
import com.galrotro.happy_freight_good.view.SAutoBgButton;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交订单：列出在货单处理中选中的车主（extra "selectInfoArr"），确认后生成运单并打开运单列表。
 */
public class OrderSubmitActivity extends Activity implements View.OnClickListener {

	private TextView tv_title;
	private TextView tv_orderId;
	private TextView tv_totalTruck;
	private ListView driverListView;
	private SAutoBgButton btn_confirm;

	/**
	 * Replaced by the "manifestId" extra when one is present. Bundle.getString returns null if the
	 * extra is missing.
	 */
	private String manifestId = "";
	/**
	 * Starts empty, so the total loop and the adapter still work when no "selectInfoArr" extra
	 * arrives.
	 */
	private ArrayList<DriverOrderDeal> selectList = new ArrayList<DriverOrderDeal>();

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_submit);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			manifestId = bundle.getString("manifestId");
			// Checked before the cast, so a missing extra keeps the empty default list instead of
			// a null one.
			if (bundle.getSerializable("selectInfoArr") != null) {
				selectList = (ArrayList<DriverOrderDeal>) bundle.getSerializable("selectInfoArr");
			}
		}
		initView();
	}

	private void initView() {
		Helper.setButtonBackEvent(this, findViewById(R.id.llyt_back));
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("提交订单");

		tv_orderId = (TextView) findViewById(R.id.tv_orderId);
		tv_orderId.setText(manifestId);

		// Adds up each owner's truck count. For example, counts "2" and "3" give "共2位车主，5辆车". A
		// count that is null or not a number fails parseInt and adds nothing.
		int total = 0;
		for (DriverOrderDeal deal : selectList) {
			try {
				total += Integer.parseInt(deal.getTruckCount());
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		tv_totalTruck = (TextView) findViewById(R.id.tv_totalTruck);
		tv_totalTruck.setText("共" + selectList.size() + "位车主，" + total + "辆车");

		driverListView = (ListView) findViewById(R.id.driverListView);
		// The adapter holds selectList, so the row count and the rows come from the same list that
		// confirmTrucks later sends.
		driverListView.setAdapter(new LazyAdapter(this, selectList) {
			@Override
			public View layoutView(ArrayList<?> list, int position, View view) {
				// A recycled row view is reused. Only a fresh row is inflated.
				if (view == null) {
					view = getLayoutInflater().inflate(R.layout.item_order_submit, null);
				}
				DriverOrderDeal deal = selectList.get(position);
				((TextView) view.findViewById(R.id.tv_name)).setText(deal.getName());
				((TextView) view.findViewById(R.id.tv_licensePlate)).setText(deal.getNum());
				((TextView) view.findViewById(R.id.tv_truckType)).setText(deal.getTrucktypeName());
				((TextView) view.findViewById(R.id.tv_price)).setText(deal.getPrice() + deal.getUnit());
				((TextView) view.findViewById(R.id.tv_truckNum)).setText(deal.getTruckCount() + "辆");
				return view;
			}
		});

		btn_confirm = (SAutoBgButton) findViewById(R.id.btn_confirm);
		btn_confirm.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_confirm) {
			confirmTrucks();
		}
	}

	/**
	 * 确认车辆
	 */
	private void confirmTrucks() {
		try {
			// One row per selected owner, each carrying only the truckpadroneId, e.g.
			// [{"truckpadroneId":"…"}].
			JSONArray rows = new JSONArray();
			for (DriverOrderDeal deal : selectList) {
				JSONObject row = new JSONObject();
				row.put("truckpadroneId", deal.getTruckpadroneId());
				rows.put(row);
			}
			JSONObject data = new JSONObject();
			data.put("token", SPFUtil.getValue(this, "HappyFreightGood", "token", ""));
			data.put("userId", SPFUtil.getValue(this, "HappyFreightGood", "userId", ""));
			data.put("manifestId", manifestId);
			data.put("rows", rows);

			// The request body is wrapped under the key "confirmTrucks", the same name passed to
			// postJsonRequest.
			JSONObject root = new JSONObject();
			root.put("confirmTrucks", data);

			Helper.postJsonRequest(this, Constant.POST_URL, root.toString(), true, "confirmTrucks",
					new RequestListener() {

						@Override
						public void onComplete(JSONObject result) {
							Helper.showToast(OrderSubmitActivity.this, "提交成功");
							// 关闭货单处理界面（OrderProcessingActivity 已把自己放入列表）和本界面
							for (Activity ac : MyApp.getInstance().activityList) {
								ac.finish();
							}
							Intent intent = new Intent(OrderSubmitActivity.this, WaybillActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("manifestId", manifestId);
							intent.putExtras(bundle);
							startActivity(intent);
							// Called after startActivity, so the waybill screen is already
							// launched when this one closes.
							finish();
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
