/*
 * Shows a paged list of drivers that match the city and truck type ids passed in the intent
 * extras. onCreate reads the extras and requests page 1. Each response is appended to
 * searchResultList and pageNum is advanced. The first response also builds the adapter and the
 * pull-to-refresh and item-click listeners. Pulling down reloads from page 1; pulling up asks for
 * the next page unless the last one came back short. Each row opens the driver's detail screen,
 * and its phone icon opens the dialer after an authentication check.
 */
package com.galrotro.happy_freight_good.activity_home;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.galrotro.happy_freight_good.R;
import com.galrotro.happy_freight_good.activity_good_order.ZoomImageActivity;
import com.galrotro.happy_freight_good.activity_main.MyApp;
import com.galrotro.happy_freight_good.adapter.LazyAdapter;
import com.galrotro.happy_freight_good.entity.DriverSearch;
import com.galrotro.happy_freight_good.utils.ClosePullRefresh;
import com.galrotro.happy_freight_good.utils.Constant;
import com.galrotro.happy_freight_good.utils.Helper;
import com.galrotro.happy_freight_good.utils.PublicMethod;
import com.galrotro.happy_freight_good.utils.RequestListener;
import com.galrotro.happy_freight_good.utils.Utils;
import com.galrotro.happy_freight_good.view.RoundAngleImageView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultActivity extends Activity {

	private LinearLayout llyt_back;
	private TextView tv_title;

	private PullToRefreshListView searchResultListView; // 列表

	/**
	 * Backing list shared by the adapter, the row views and the item click handler; it grows by
	 * one page per response and is only emptied by pull-down refresh.
	 */
	private ArrayList<DriverSearch> searchResultList = new ArrayList<DriverSearch>();

	private LazyAdapter searchResultAdapter; // 适配器
	private TextView tv_prompt;

	/**
	 * Set from the row count of the latest page: 0 lets pull-up fetch another page, 1 makes it
	 * show a toast instead.
	 */
	private int isNoData = 0; // 1 表示没有更多数据

	/**
	 * Page sent in the next request; incremented after each response that parses, and reset to 1
	 * on pull-down.
	 */
	private int pageNum = 1;

	private String cityId = "";
	private String truckId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_search_result);
		initView();
		getSearchResultData();
	}

	/**
	 * <p>
	 * Description: 容器初始化
	 * </p>
	 * 
	 */
	private void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("搜索结果");

		llyt_back = (LinearLayout) findViewById(R.id.llyt_back);
		llyt_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				SearchResultActivity.this.finish();
			}
		});

		// Without extras both ids stay empty strings; whatever they hold is sent unchanged in
		// every page request.
		Bundle bundle = getIntent().getExtras();

		if (bundle != null) {
			cityId = bundle.getString("cityId");
			truckId = bundle.getString("truckId");
		}

		searchResultListView = (PullToRefreshListView) findViewById(R.id.searchResultListView);
		tv_prompt = (TextView) findViewById(R.id.tv_prompt);
	}

	/**
	 * 
	 * <p>
	 * Description:搜索结果数据 -- 请求
	 * </p>
	 */
	private void getSearchResultData() {
		try {
			// Builds {"searchFrequentCityInfo": {truckTypeNum, cityNum, pageSize, currentPage}};
			// pageSize is fixed at 10, the number showSearchData compares the row count against.
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("truckTypeNum", truckId);
			jsonObject.put("cityNum", cityId);
			jsonObject.put("pageSize", "10");
			jsonObject.put("currentPage", pageNum);

			JSONObject jsonObject2 = new JSONObject();
			jsonObject2.put("searchFrequentCityInfo", jsonObject);
			String parameter = jsonObject2.toString();

			Helper.postJsonRequest(SearchResultActivity.this, Constant.POST_URL,
					parameter, true, "searchFrequentCityInfo", new RequestListener() {
						// Both callbacks run ClosePullRefresh on the list, so success and failure
						// end a refresh the same way.
						@Override
						public void onComplete(JSONObject result) {
							showSearchData(result);
							new ClosePullRefresh(searchResultListView).execute();
						}

						@Override
						public void onFail(String code) {
							new ClosePullRefresh(searchResultListView).execute();
						}

					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * <p>
	 * Description: 搜索结果的信息显示
	 * </p>
	 * 
	 * @param result
	 */
	private void showSearchData(JSONObject result) {
		try {
			// Reads result.searchFrequentCityInfo.rows; each row is turned into a DriverSearch
			// with fastjson and appended, so earlier pages stay in the list.
			int countRows = result.getJSONObject("searchFrequentCityInfo")
					.getJSONArray("rows").length();
			for (int i = 0; i < countRows; i++) {
				String json = result.getJSONObject("searchFrequentCityInfo")
						.getJSONArray("rows").getJSONObject(i).toString();
				DriverSearch driverSearch = JSON.parseObject(json, DriverSearch.class);
				searchResultList.add(driverSearch);
			}

			
			// The prompt replaces the list only when no rows have arrived on any page so far.
			if (searchResultList.size() == 0) {
				tv_prompt.setVisibility(View.VISIBLE);
				searchResultListView.setVisibility(View.GONE);
			} else {
				tv_prompt.setVisibility(View.GONE);
				searchResultListView.setVisibility(View.VISIBLE);
			}
			// Incrementing before the pageNum == 2 check below is what marks the first response,
			// and the first one after a pull-down reset.
			pageNum++;
			
			try {
				// The adapter is only created further down on the first page, so on that response
				// this call lands in the catch; on later pages it redraws the appended rows.
				searchResultAdapter.notifyDataSetChanged();
			} catch (NullPointerException e) {
				System.out.println("空值");
			}
			// A page shorter than the requested 10 marks the end: 7 rows sets isNoData to 1, while
			// exactly 10 rows allows another pull-up even if that page turns out empty.
			if (countRows < 10) {
				
				isNoData = 1;
			} else {
				isNoData = 0;
			}
			// After a pull-down reset the next response makes pageNum 2 again, so a new adapter is
			// built and the listeners are set again.
			if (pageNum == 2) {
		
				searchResultAdapter = new LazyAdapter(SearchResultActivity.this,
						searchResultList) {

					@Override
					public View layoutView(final ArrayList<?> list,
							final int position, View convertView) {

						// Rows are recycled: a new row inflates item_search_result and keeps its
						// views in a ViewHolder tag, and a reused row takes them back from that
						// tag.
						ViewHolder holder = null;
						if (convertView == null) {
							holder = new ViewHolder();
							convertView = getLayoutInflater().inflate(
									R.layout.item_search_result, null);
							holder.iv_head = (RoundAngleImageView) convertView
									.findViewById(R.id.iv_head);
							holder.tv_name = (TextView) convertView
									.findViewById(R.id.tv_name);
							holder.llyt_stars = (LinearLayout) convertView
									.findViewById(R.id.llyt_stars);
							holder.tv_data_text = (TextView) convertView
									.findViewById(R.id.tv_data_text);
							holder.tv_city = (TextView) convertView
									.findViewById(R.id.tv_city);
							holder.iv_phone = (ImageView) convertView
									.findViewById(R.id.iv_phone);
							convertView.setTag(holder);
						} else {
							holder = (ViewHolder) convertView.getTag();
						}

						final DriverSearch driverSearch = searchResultList.get(position);

						imageLoader.DisplayImage(
								Constant.IMAGE_URL + driverSearch.getImage(),
								holder.iv_head);
						holder.tv_name.setText(driverSearch.getTruckpadroneName());
						Utils.setStars(SearchResultActivity.this,
								holder.llyt_stars, driverSearch.getTruckpadroneScore());
						holder.tv_data_text.setText(driverSearch.getTruckNum() + "  "
								+ driverSearch.getTruckTypeName() + "  载重"
								+ driverSearch.getTruckCapacity() + "吨");
						// Rows without a city name get placeholder text.
						if (driverSearch.getCityName() != null) {
							holder.tv_city.setText(driverSearch.getCityName());
						} else {
							holder.tv_city.setText("无");
						}
						
						holder.iv_phone.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Dialing only happens in onComplete; onFail does nothing.
								PublicMethod.queryAuthentication(
										SearchResultActivity.this,
										"您未通过认证，不能拨打车主电话", true,
										new RequestListener() {

											@Override
											public void onFail(String code) {

											}

											@Override
											public void onComplete(JSONObject result) {
												// ACTION_DIAL opens the dialer with the driver's
												// number filled in rather than placing the call;
												// callPhonePush then gets the driver id.
												Uri uri = Uri.parse("tel:"
														+ driverSearch.getMobile());

												Intent intent = new Intent(
														Intent.ACTION_DIAL, uri);
												startActivity(intent);
												PublicMethod
														.callPhonePush(
																SearchResultActivity.this,
																driverSearch
																		.getTruckpadroneId());
											}
										});

							}
						});

						return convertView;
					}

				};
				
				searchResultListView.getRefreshableView();
				searchResultListView
						.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

							@Override
							public void onPullDownToRefresh(
									PullToRefreshBase<ListView> refreshView) {
								new ClosePullRefresh(searchResultListView)
										.execute();

								// Clearing and notifying before the request empties the visible
								// list at once; the reload then starts again from page 1.
								pageNum = 1;
								searchResultList.clear();
								searchResultAdapter.notifyDataSetChanged();
								getSearchResultData();
							}

							@Override
							public void onPullUpToRefresh(
									PullToRefreshBase<ListView> refreshView) {
								// Decided by the last page's size, so no request is sent once a
								// short page has arrived.
								if (isNoData == 0) {
									getSearchResultData();

								} else {
									Helper.showToast(SearchResultActivity.this, "没有更多数据");
									new ClosePullRefresh(searchResultListView)
											.execute();
								}
							}
						});

				searchResultListView.setAdapter(searchResultAdapter);
				searchResultListView
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								Intent intent = new Intent(
										SearchResultActivity.this,
										DriverDetailActivity.class);

								Bundle bundle = new Bundle();
								// 列表带有下拉刷新的头部，位置需减一
								bundle.putSerializable(
										"truckpadroneId",
										searchResultList.get(position - 1)
												.getTruckpadroneId());
								intent.putExtras(bundle);
								startActivity(intent);

							}
						});
			}
		} catch (JSONException e) {
			// A response without the expected keys shows the JSON error message in a dialog; rows
			// parsed before the error stay in the list.
			Helper.showDialog(SearchResultActivity.this, e.getMessage().toString(), false);
		}
	}

	private void setZoomImageListener(final ImageView iv) {
		iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// With the drawing cache on, getDrawingCache returns the image's current bitmap,
				// which reaches ZoomImageActivity through the MyApp singleton, not through the
				// intent.
				iv.setDrawingCacheEnabled(true);

				MyApp.getInstance().setPubBit(iv.getDrawingCache());

				final Intent i = new Intent(SearchResultActivity.this,
						ZoomImageActivity.class);

				startActivity(i);
			}
		});
	}
}
