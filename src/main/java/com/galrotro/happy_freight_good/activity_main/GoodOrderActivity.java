/*
 * Shows a paged list of goods orders. Each fetch posts a searchUserManifest request for page
 * pageNum, 10 rows per page, using the token and userId read from shared preferences. The returned
 * rows are appended to goodsOrderList. onResume and pull-down reset to page 1 and clear the list
 * before fetching, while pull-up asks for the next page unless the last page came back short. The
 * adapter and the refresh and click listeners are built inside showGoodsOrderData once a first
 * page arrives. Tapping a row opens order processing or the waybill screen, depending on its
 * manifest status.
 */
package com.galrotro.happy_freight_good.activity_main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.galrotro.happy_freight_good.R;
import com.galrotro.happy_freight_good.activity_good_order.OrderProcessingActivity;
import com.galrotro.happy_freight_good.activity_good_order.WaybillActivity;
import com.galrotro.happy_freight_good.adapter.LazyAdapter;
import com.galrotro.happy_freight_good.entity.GoodsOrder;
import com.galrotro.happy_freight_good.utils.ClosePullRefresh;
import com.galrotro.happy_freight_good.utils.Constant;
import com.galrotro.happy_freight_good.utils.Helper;
import com.galrotro.happy_freight_good.utils.RequestListener;
import com.galrotro.happy_freight_good.utils.SPFUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

/**
 * @简介 货运订单
 *
 */
public class GoodOrderActivity extends Activity {
	
	private PullToRefreshListView goodsOrderListView;	// 货运订单列表
	private LazyAdapter goodsOrderAdapter;		// 货运订单信息适配器
	/**
	 * Shared by the adapter and the click listener. Pages are appended in order, and the list is
	 * cleared only on resume and on pull-down.
	 */
	private ArrayList<GoodsOrder> goodsOrderList = new ArrayList<GoodsOrder>();	// 货运订单信息列表
	private TextView tv_prompt;					// 提示
	/**
	 * Set after each parsed response. A page of fewer than 10 rows marks the end: for example, 7
	 * rows sets 1, and pull-up then only shows a toast.
	 */
	private int isNoData = 0; 					// 是否还有货运订单数据 0-有，1-没有
	/**
	 * Page to request next. showGoodsOrderData increments it after each parsed response, so it
	 * reads 2 right after a page-1 response, and that is the signal to build the adapter.
	 */
	private int pageNum = 1;					// 分页页数
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_good_order);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each return to the foreground rebuilds the list from page 1. On the first resume the
		// adapter is still null because no response has arrived yet.
		pageNum = 1;
		goodsOrderList.clear();
		if (goodsOrderAdapter != null) {
			goodsOrderAdapter.notifyDataSetChanged();
		}
		getGoodsOrderData();
	}
	
	/**
	 * @简介 控件初始化
	 *
	 */
	private void initView() {
		// 货运订单列表
		goodsOrderListView = (PullToRefreshListView) findViewById(R.id.goodsOrderListView);
		// 提示
		tv_prompt = (TextView) findViewById(R.id.tv_prompt);
	}
	
	/**
	 * @简介 获取货运订单的数据
	 *
	 */
	private void getGoodsOrderData() {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("token",
					SPFUtil.getValue(this,
							"HappyFreightGood",
							"token", ""));
			jsonObject.put("userId",
					SPFUtil.getValue(this,
							"HappyFreightGood",
							"userId", ""));
			// pageSize is sent as a string while currentPage is a number. The end-of-data check in
			// showGoodsOrderData assumes the same size of 10.
			jsonObject.put("pageSize", "10");
			jsonObject.put("currentPage", pageNum);
			JSONObject jsonObject2 = new JSONObject();
			jsonObject2.put("searchUserManifest",
					jsonObject);
			String json = jsonObject2.toString();
			// Results come back through the listener, and both paths close the pull-to-refresh
			// indicator. A failure leaves the list and pageNum unchanged.
			Helper.postJsonRequest(this, Constant.POST_URL, json, true,
					"searchUserManifest", new RequestListener() {
	
						@Override
						public void onFail(String errorMsg) {
							new ClosePullRefresh(goodsOrderListView).execute();
						}
	
						@Override
						public void onComplete(JSONObject response) {
							showGoodsOrderData(response);
							// 关闭刷新
							new ClosePullRefresh(goodsOrderListView).execute();
						}
					});
		} catch (Exception e) {
			// A failure while building the request is only printed, so the list keeps its current
			// content.
			e.printStackTrace();
		}
	}
	
	/**
	 * @简介 展示货运订单的信息
	 *
	 */
	private void showGoodsOrderData(JSONObject json) {
		try {
			// If the searchUserManifest or rows key is missing, this throws and jumps to the catch
			// at the end before pageNum advances, so the same page is requested next time.
			int count = json.getJSONObject("searchUserManifest")
					.getJSONArray("rows").length();
			for (int i = 0; i < count; i++) {
				String str = json.getJSONObject("searchUserManifest")
						.getJSONArray("rows").getJSONObject(i).toString();
				// Each row is converted back to a string and bound to GoodsOrder by fastjson.
				GoodsOrder goodsOrder = JSON.parseObject(str,
						GoodsOrder.class);
				goodsOrderList.add(goodsOrder);
			}
			// This checks the whole accumulated list, not just this page, so an empty later page
			// still keeps the list shown.
			if (goodsOrderList.size() == 0) {
				tv_prompt.setVisibility(View.VISIBLE);
				goodsOrderListView.setVisibility(View.GONE);
			} else {
				tv_prompt.setVisibility(View.GONE);
				goodsOrderListView.setVisibility(View.VISIBLE);
			}
	
			pageNum++;
			try {
				// On the first response the adapter is not built yet, so this call throws and is
				// caught here. The adapter is then created below with the list already filled.
				goodsOrderAdapter.notifyDataSetChanged();
			} catch (NullPointerException e) {
				System.out.println("空值");
			}
			
			if (count < 10) {
				isNoData = 1;
			} else  {
				isNoData = 0;
			}
			
			// pageNum is 2 only right after a page-1 response, which happens on first load, on
			// every resume and on pull-down. The adapter and listeners are rebuilt each of those
			// times.
			if (pageNum == 2) {
				// 货运订单信息的适配器的实现
				goodsOrderAdapter = new LazyAdapter(GoodOrderActivity.this,
						goodsOrderList) {
	
					@Override
					public View layoutView(ArrayList<?> list, int i, View view) {
						ViewHolder holder;
						// A recycled row reuses the views cached in its tag, so the lookups run
						// only once per inflated row.
						if (view == null) {
							holder = new ViewHolder();
							view = getLayoutInflater().inflate(
									R.layout.item_waybill, null);
							holder.tv_orderTitle = (TextView) view
									.findViewById(R.id.tv_orderTitle);
							holder.tv_waybillNum = (TextView) view
									.findViewById(R.id.tv_waybillNum);
							holder.tv_state_evaluation = (TextView) view
									.findViewById(R.id.tv_state_evaluation);
							holder.tv_date = (TextView) view
									.findViewById(R.id.tv_date);
							holder.tv_time = (TextView) view
									.findViewById(R.id.tv_time);
							holder.tv_startAddress = (TextView) view
									.findViewById(R.id.tv_startAddress);
							holder.tv_endAddress = (TextView) view
									.findViewById(R.id.tv_endAddress);
							holder.tv_truckType = (TextView) view
									.findViewById(R.id.tv_truckType);
							holder.tv_goodsTypeAndWeight = (TextView) view
									.findViewById(R.id.tv_goodsTypeAndWeight);
							holder.tv_truckNum = (TextView) view
									.findViewById(R.id.tv_truckNum);
							holder.tv_truckLength = (TextView) view
									.findViewById(R.id.tv_truckLength);
							holder.iv_state_waybill = (ImageView) view
									.findViewById(R.id.iv_state_waybill);
							view.setTag(holder);
						} else {
							holder = (ViewHolder) view.getTag();
						}
						// i indexes the activity's goodsOrderList directly, not the list
						// parameter.
						GoodsOrder goodsOrder = goodsOrderList.get(i);
						holder.tv_orderTitle.setText("货单编号:");
						holder.tv_waybillNum.setText(goodsOrder.getManifestId());
						
						String surplusHours = goodsOrder.getSurplusHours();
						// The status branch below runs afterwards and sets this view visible again
						// for status 10 and 20, so a reused row's old time is cleared here.
						if (surplusHours == null || "".equals(surplusHours) || "0".equals(surplusHours)) {
							holder.tv_state_evaluation.setVisibility(View.GONE);
							holder.tv_state_evaluation.setText("");
						} else {
							holder.tv_state_evaluation.setText("剩余:" + surplusHours);
						}
						holder.tv_date.setText(goodsOrder.getStartDate());
						try {
							Log.e("===", "" + goodsOrder.getCreateTime());
							Log.e("===",
									""
											+ getDateToString(goodsOrder.getCreateTime()));
							Log.e("===", "" + holder.tv_time);
							
							// createTime is treated as epoch milliseconds. If it throws
							// NullPointerException, the time view keeps whatever text the recycled
							// row already had.
							holder.tv_time.setText(getDateToString(goodsOrder
									.getCreateTime()));
						} catch (NullPointerException e) {
						}
						holder.tv_startAddress.setText(goodsOrder
								.getStartAddress());
						holder.tv_endAddress.setText(goodsOrder.getEndAddress());
						holder.tv_truckType
								.setText(goodsOrder.getTrucktypeName());
						holder.tv_goodsTypeAndWeight.setText(goodsOrder
								.getCargotypeName()
								+ " " + goodsOrder.getCapacity());
						holder.tv_truckNum.setText(goodsOrder.getTruckCount()
								+ "辆");
						
						// A missing or empty length shows "不限". Otherwise metres are appended, so
						// "9.6" becomes "9.6米".
						String truckLength = goodsOrder.getTruckLength();
						if (truckLength == null || "".equals(truckLength)) {
							holder.tv_truckLength.setText("不限");
						} else {
							holder.tv_truckLength.setText(goodsOrder
									.getTruckLength() + "米");
						}
						
						// Statuses 10 and 20 show the remaining-time view, while 30, 40 and 50
						// hide it. Each status has its own icon.
						String state = goodsOrder.getManifestStatus();
						if ("10".equals(state)) {
							holder.iv_state_waybill
									.setBackgroundResource(R.drawable.icon_finding_car);
							holder.tv_state_evaluation
									.setVisibility(View.VISIBLE);
						} else if ("20".equals(state)) {
							holder.iv_state_waybill
									.setBackgroundResource(R.drawable.icon_suring_car);
							holder.tv_state_evaluation
									.setVisibility(View.VISIBLE);
						} else if ("30".equals(state)) {
							holder.iv_state_waybill
									.setBackgroundResource(R.drawable.icon_sured_car);
							holder.tv_state_evaluation.setVisibility(View.GONE);
						} else if ("40".equals(state)) {
							holder.iv_state_waybill
									.setBackgroundResource(R.drawable.icon_closed);
							holder.tv_state_evaluation.setVisibility(View.GONE);
						} else if ("50".equals(state)) {
							holder.iv_state_waybill
									.setBackgroundResource(R.drawable.icon_finished);
							holder.tv_state_evaluation.setVisibility(View.GONE);
						} else {
							// An unknown status clears the icon but leaves the remaining-time view
							// as the branch above left it.
							holder.iv_state_waybill.setBackgroundResource(0);
						}
						return view;
					}
	
				};
				goodsOrderListView.getRefreshableView();
	
				// 添加下拉刷新和上拉加载
				goodsOrderListView
						.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
	
							@Override
							public void onPullDownToRefresh(
									PullToRefreshBase<ListView> refreshView) {
								// The indicator is closed at once rather than after the response.
								// The list is then reset to page 1 and the first page is fetched
								// again.
								new ClosePullRefresh(goodsOrderListView)
										.execute();
								pageNum = 1;
								goodsOrderList.clear();
								goodsOrderAdapter.notifyDataSetChanged();
								getGoodsOrderData();
							}
	
							@Override
							public void onPullUpToRefresh(
									PullToRefreshBase<ListView> refreshView) {
								// 上拉加载更多数据
		
								if (isNoData == 0) {
									getGoodsOrderData();
								} else {
									Helper.showToast(GoodOrderActivity.this, "没有更多数据");
									new ClosePullRefresh(goodsOrderListView).execute();
								}
							}
	
						});
				
				goodsOrderListView.setAdapter(goodsOrderAdapter);
				
				// 货单的单击事件
				goodsOrderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The code treats position 1 as the first order, so the index is shifted
						// down by one.
						GoodsOrder goodsOrder = goodsOrderList.get(position - 1);
						// Statuses 10 and 20 open order processing, 30, 40 and 50 open the
						// waybill. Any other status does nothing.
						if ("10".equals(goodsOrder.getManifestStatus()) ||
								"20".equals(goodsOrder.getManifestStatus())) {
							Intent intent = new Intent(GoodOrderActivity.this, OrderProcessingActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("manifestId", goodsOrder.getManifestId());
							intent.putExtras(bundle);
							startActivity(intent);
						} else if ("30".equals(goodsOrder.getManifestStatus()) ||
								"40".equals(goodsOrder.getManifestStatus()) ||
								"50".equals(goodsOrder.getManifestStatus())) {
							Intent intent = new Intent(GoodOrderActivity.this, WaybillActivity.class);
							Bundle bundle = new Bundle();
							// Both branches store the same manifestId string under the same key,
							// once with putSerializable and here with putString.
							bundle.putString("manifestId", goodsOrder.getManifestId());
							intent.putExtras(bundle);
							startActivity(intent);
						}
					}
					
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Holds one row's views. It is stored as the row's tag so that a recycled row skips the
	 * findViewById lookups.
	 */
	class ViewHolder {

		TextView tv_orderTitle;
		ImageView iv_state_waybill;
		TextView tv_waybillNum;
		TextView tv_state_evaluation;
		TextView tv_date;
		TextView tv_time;
		TextView tv_startAddress;
		TextView tv_endAddress;
		TextView tv_truckType;
		TextView tv_goodsTypeAndWeight;
		TextView tv_truckNum;
		TextView tv_truckLength;

	}
	
	/**
	 * Formats epoch milliseconds in the device's default time zone. For example, 0 gives
	 * "1970-01-01 00:00:00" when that zone is UTC. A new formatter is built on each call.
	 */
	public static String getDateToString(long time) {
		Date d = new Date(time);
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sf.format(d);
	}
}
