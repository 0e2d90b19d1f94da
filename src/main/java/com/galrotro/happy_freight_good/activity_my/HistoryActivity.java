/*
 * Shows the user's history waybills as a paged pull-to-refresh list, ten per searchWaybills
 * request with status "40". onStart resets to page 1 and empties the list, then getHistoryData
 * posts the request. showHistoryWaybillData appends the parsed rows, advances pageNum and decides
 * whether more pages exist. The adapter and the refresh and item-click listeners are built after a
 * first-page load, and all of them share waybillArrayList, pageNum and isNoData. Tapping a row
 * opens its transport detail, and tapping the 待评价 label opens the evaluation screen.
 */
package com.galrotro.happy_freight_good.activity_my;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.galrotro.happy_freight_good.R;
import com.galrotro.happy_freight_good.activity_good_order.TransportDetailActivity;
import com.galrotro.happy_freight_good.adapter.LazyAdapter;
import com.galrotro.happy_freight_good.entity.Waybill;
import com.galrotro.happy_freight_good.utils.ClosePullRefresh;
import com.galrotro.happy_freight_good.utils.Constant;
import com.galrotro.happy_freight_good.utils.Helper;
import com.galrotro.happy_freight_good.utils.RequestListener;
import com.galrotro.happy_freight_good.utils.SPFUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class HistoryActivity extends Activity {
	private LinearLayout llyt_back;
	private TextView tv_title;
	private PullToRefreshListView historyListview; // 历史运单
	private TextView tv_prompt; // 没有历史运单提示

	private LazyAdapter waybillAdapter;
	private ArrayList<Waybill> waybillArrayList = new ArrayList<Waybill>();
	/**
	 * Set to 1 once a page comes back with fewer than ten rows, after which a pull-up only shows a
	 * toast; 0 lets a pull-up load the next page.
	 */
	private int isNoData = 0; // 是否有数据
	/**
	 * The page to request next; it starts at 1 and goes up by one after each loaded page.
	 */
	private int pageNum = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history);
		initView();
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Resetting here means that returning from another screen, such as the evaluation screen,
		// reloads from the first page instead of appending to the old rows.
		pageNum = 1;
		waybillArrayList.clear();
		if (waybillAdapter != null) {
			waybillAdapter.notifyDataSetChanged();
		}
		getHistoryData();
	}

	private void initView() {
		llyt_back = (LinearLayout) findViewById(R.id.llyt_back);
		llyt_back.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("历史运单");
		historyListview = (PullToRefreshListView) findViewById(R.id.historyListview);
		tv_prompt = (TextView) findViewById(R.id.tv_prompt);
	}

	/**
	 * 获取历史运单
	 */
	private void getHistoryData() {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("token", SPFUtil.getValue(HistoryActivity.this, "HappyFreightGood", "token", ""));
			jsonObject.put("userId", SPFUtil.getValue(HistoryActivity.this, "HappyFreightGood", "userId", ""));
			jsonObject.put("status", "40"); // 获取历史运单,状态传40
			jsonObject.put("pageSize", "10"); // 页面的大小
			jsonObject.put("currentPage", pageNum); // 页码
			JSONObject jsonObject2 = new JSONObject();
			jsonObject2.put("searchWaybills", jsonObject);
			String parameter = jsonObject2.toString();
			Helper.postJsonRequest(this, Constant.POST_URL, parameter, true, "searchWaybills", new RequestListener() {
				public void onComplete(JSONObject result) {
					showHistoryWaybillData(result);
					new ClosePullRefresh(historyListview).execute();
				}

				public void onFail(String code) {
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 展示历史运单数据
	 */
	private void showHistoryWaybillData(JSONObject result) {
		try {
			// Each row is converted to a Waybill with fastjson and appended after the rows already
			// held, so later pages extend the list.
			int countRows = result.getJSONObject("searchWaybills").getJSONArray("rows").length();
			for (int i = 0; i < countRows; i++) { // 实例化运单
				String json = result.getJSONObject("searchWaybills").getJSONArray("rows").getJSONObject(i).toString();
				Waybill waybill = JSON.parseObject(json, Waybill.class);
				waybillArrayList.add(waybill);
			}

			// The empty prompt replaces the list only when no waybill has been loaded at all; an
			// empty later page keeps the earlier rows on screen.
			if (waybillArrayList.size() == 0) { // 如果运单列表为空
				tv_prompt.setVisibility(View.VISIBLE);
				historyListview.setVisibility(View.GONE);
			} else {
				tv_prompt.setVisibility(View.GONE);
				historyListview.setVisibility(View.VISIBLE);
			}

			// After a first-page load pageNum is 2, which is the condition used below to build the
			// adapter.
			pageNum++;
			try {
				// On the first load no adapter exists yet, so this call throws and the
				// NullPointerException is caught and printed. Later loads refresh the rows.
				waybillAdapter.notifyDataSetChanged();
			} catch (NullPointerException e) {
				System.out.println("空值");
			}

			// A short page marks the end. With 23 waybills the pages hold 10, 10 and 3 rows, so
			// isNoData becomes 1 after the third. With exactly 20, the third request returns 0
			// rows and sets it then.
			if (countRows < 10) {
				isNoData = 1; // 下面没有数据
			} else {
				isNoData = 0;
			}

			// Runs after every first-page load, including the ones from onStart and from a
			// pull-down, so the adapter and listeners are created again each time.
			if (pageNum == 2) { // 只创建一次
				waybillAdapter = new LazyAdapter(HistoryActivity.this, waybillArrayList) {
					public View layoutView(ArrayList<?> list, int position, View convertView) {
						ViewHolder holder;
						if (convertView == null) {
							holder = new ViewHolder();
							convertView = getLayoutInflater().inflate(R.layout.item_waybill, null);

							holder.tv_waybillNum = (TextView) convertView.findViewById(R.id.tv_waybillNum); // 运单编号
							holder.tv_state_evaluation = (TextView) convertView.findViewById(R.id.tv_state_evaluation); // 评价状态
							holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date); // 需求日期
							holder.tv_startAddress = (TextView) convertView.findViewById(R.id.tv_startAddress); // 起始地
							holder.tv_endAddress = (TextView) convertView.findViewById(R.id.tv_endAddress); // 目的地
							holder.tv_truckType = (TextView) convertView.findViewById(R.id.tv_truckType); // 车型
							holder.tv_goodsTypeAndWeight = (TextView) convertView.findViewById(R.id.tv_goodsTypeAndWeight); // 货物类型和重量
							holder.tv_truckNum = (TextView) convertView.findViewById(R.id.tv_truckNum); // 车数
							holder.tv_truckLength = (TextView) convertView.findViewById(R.id.tv_truckLength); // 车长
							holder.iv_state_waybill = (ImageView) convertView.findViewById(R.id.iv_state_waybill); // 运单状态
							holder.ly_time = (LinearLayout) convertView.findViewById(R.id.ly_time); // 发布时间线性布局
							convertView.setTag(holder);
						} else {
							holder = (ViewHolder) convertView.getTag();
						}

						holder.ly_time.setVisibility(View.GONE);// 隐藏发布时间模块

						final Waybill waybill = waybillArrayList.get(position);
						holder.tv_waybillNum.setText(waybill.getWaybillId());
						holder.tv_date.setText(waybill.getStartDate());
						holder.tv_startAddress.setText(waybill.getStartAddress());
						holder.tv_endAddress.setText(waybill.getEndAddress());
						holder.tv_truckType.setText(waybill.getTrucktypeName());
						holder.tv_goodsTypeAndWeight.setText(waybill.getCargotypeName() + " " + waybill.getCapacity());
						holder.tv_truckNum.setText(waybill.getTruckCount() + "辆");
						// A null or empty truck length shows 不限; otherwise the value gets a 米
						// suffix, so "9.6" shows 9.6米.
						if (waybill.getTruckLength() == null || "".equals(waybill.getTruckLength())) {
							holder.tv_truckLength.setText("不限");
						} else {
							holder.tv_truckLength.setText(waybill.getTruckLength() + "米");
						}

						// 已评价、未评价
						final String evaluationState = waybill.getEvaluation(); // 评价状态
						// Evaluation "1" shows a black 已评价 and "-1" shows a red 待评价. Any other
						// value, or a waybill status of "30", hides the label.
						if ("1".equals(evaluationState) && !"30".equals(waybill.getWaybillStatus())) { // 已评价
							holder.tv_state_evaluation.setVisibility(View.VISIBLE);
							holder.tv_state_evaluation.setText("已评价");
							holder.tv_state_evaluation.setTextColor(Color.parseColor("#000000"));
						} else if ("-1".equals(evaluationState) && !"30".equals(waybill.getWaybillStatus())) { // 未评价
							holder.tv_state_evaluation.setVisibility(View.VISIBLE);
							holder.tv_state_evaluation.setText("待评价");
							holder.tv_state_evaluation.setTextColor(Color.parseColor("#ff0000"));
						} else {
							holder.tv_state_evaluation.setVisibility(View.GONE);
						}

						// The listener is set on every bind but only acts in the 待评价 case, so
						// tapping the other label does nothing.
						holder.tv_state_evaluation.setOnClickListener(new View.OnClickListener() { // 评价

									public void onClick(View v) {
										if ("-1".equals(evaluationState) && !"30".equals(waybill.getWaybillStatus())) { // 是否评价以及运单是否取消
											Intent intent = new Intent(HistoryActivity.this, EvaluationActivity.class); // 评价
											Bundle bundle = new Bundle();
											bundle.putSerializable("waybillId", waybill.getWaybillId()); // 运单号
											intent.putExtras(bundle);
											startActivity(intent);
										}
									}
								});

						holder.iv_state_waybill.setBackgroundResource(R.drawable.icon_finished); // 完成

						return convertView;
					}
				};

				// 上拉、下拉
				historyListview.getRefreshableView();
				historyListview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					// The adapter is notified of the emptied list before the reload, so the old
					// rows disappear before page 1 arrives.
					public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
						new ClosePullRefresh(historyListview).execute();
						pageNum = 1; // 页数从第一页开始
						waybillArrayList.clear(); // 清空列表
						waybillAdapter.notifyDataSetChanged();
						getHistoryData();
					}

					public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
						// Pull-up loads the next page only while the last page was full.
						if (isNoData == 0) {
							getHistoryData();
						} else {
							Helper.showToast(HistoryActivity.this, "没有更多数据");
							new ClosePullRefresh(historyListview).execute();
						}
					}
				});

				historyListview.setAdapter(waybillAdapter);
				historyListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						Intent intent = new Intent(HistoryActivity.this, TransportDetailActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("flag", "3"); // 历史运单
						// The list's positions run one ahead of waybillArrayList, so position - 1
						// maps a tapped row to its waybill. The flag "3" is passed along with the
						// waybillId.
						bundle.putString("waybillId", waybillArrayList.get(position - 1).getWaybillId());
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});
			}

		} catch (JSONException e) {
			// A reply lacking searchWaybills or rows ends parsing and shows the exception message
			// in a dialog. Any rows added before the failure stay in the list.
			Helper.showDialog(this, e.getMessage().toString(), false);
		}
	}
}
