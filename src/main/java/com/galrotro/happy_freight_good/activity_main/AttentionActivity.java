/*
 * Shows the user's followed drivers in a pull-to-refresh list, fetched ten rows per page by JSON
 * POST. onStart and pull-down set currentPage to 1 and call RequestList, and pull-up asks for the
 * next page while isNoData is 0. showList accepts only the reply for currentPage, appends its rows
 * to mArrayList, advances the page and, on page 1, builds the adapter whose rows open driver
 * details, the dialer, a chat, or cancel the follow. After a cancel succeeds, the row is removed
 * and page 1 is requested again. The list, page counter and isNoData are shared by all these
 * callbacks.
 */
package com.galrotro.happy_freight_good.activity_main;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.galrotro.happy_freight_good.R;
import com.galrotro.happy_freight_good.activity_home.DriverDetailActivity;
import com.galrotro.happy_freight_good.adapter.LazyAdapter;
import com.galrotro.happy_freight_good.entity.Attention;
import com.galrotro.happy_freight_good.entity.CityName;
import com.galrotro.happy_freight_good.huanxin.Chat;
import com.galrotro.happy_freight_good.utils.ClosePullRefresh;
import com.galrotro.happy_freight_good.utils.Constant;
import com.galrotro.happy_freight_good.utils.Helper;
import com.galrotro.happy_freight_good.utils.ImageLoader;
import com.galrotro.happy_freight_good.utils.PublicMethod;
import com.galrotro.happy_freight_good.utils.RequestListener;
import com.galrotro.happy_freight_good.utils.SPFUtil;
import com.galrotro.happy_freight_good.utils.Utils;
import com.galrotro.happy_freight_good.view.RoundAngleImageView;
import com.galrotro.happy_freight_good.view.SAutoBgButton;
import com.easemob.chat.EMChat;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AttentionActivity extends Activity {
	/** 当前无数据时显示的 */
	private LinearLayout ly_on_data;
	/**
	 * Built only from showList once page 1 has rows, so it stays null until then; the null checks
	 * before notifyDataSetChanged cover that gap.
	 */
	private PullToRefreshListView mListView;
	private LazyAdapter mLazyAdapter;
	/**
	 * Rows of every accepted page in page order; the row views read their data from here by
	 * position.
	 */
	private ArrayList<Attention> mArrayList = new ArrayList<Attention>();
	private ImageLoader mImageLoader;
	/**
	 * 是否没有更多数据，0：还有，1：没有
	 */
	private int isNoData = 0;
	/**
	 * 当前页数
	 */
	private int currentPage = 1;
	/** 接口中所需要的参数--------------------- */
	private String token;
	/** 当前用户ID */
	private String userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attention);
		initView();
	}

	/**
	 * Runs on each return to the screen, such as coming back from driver details, so the list is
	 * fetched again from page 1; the old rows stay until the reply arrives and showList clears
	 * them.
	 */
	protected void onStart() {
		super.onStart();
		currentPage = 1;
		RequestList();
	}

	private void initView() {
		mImageLoader = new ImageLoader(this, false);

		ly_on_data = (LinearLayout) findViewById(R.id.ly_on_data);
		mListView = (PullToRefreshListView) findViewById(R.id.attentionListView);
		// Read once here with a default of "" when nothing is stored; every request in this
		// activity sends these two values.
		token = SPFUtil.getValue(this, "HappyFreightGood", "token", "");
		userId = SPFUtil.getValue(this, "HappyFreightGood", "userId", "");

		mListView.getRefreshableView();
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				new ClosePullRefresh(mListView).execute();
				currentPage = 1;
				// Emptying the list before the request makes the view blank at once, so rows from
				// the old pages never sit next to the new page 1.
				mArrayList.clear();
				if (mLazyAdapter != null) {
					mLazyAdapter.notifyDataSetChanged();
				}
				RequestList();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// isNoData is 0 only when the last accepted page held a full ten rows, so another
				// page may exist.
				if (isNoData == 0) {
					RequestList();
				} else {
					Helper.showToast(AttentionActivity.this, "没有更多数据");
				}
				new ClosePullRefresh(mListView).execute();
			}
		});
	}

	/**
	 * 获取列表
	 */
	private void RequestList() {
		// The page is captured when the request is sent so showList can compare it with
		// currentPage on reply; two pull-ups sent for page 3 both carry 3, the first reply moves
		// currentPage to 4, and the second is dropped.
		final int page = currentPage;
		// pageSize is fixed at "10", the same size showList tests against to decide whether more
		// pages remain.
		String Parameter = "{\"searchUserFocus\":{\"token\":\"" + token + "\",\"userId\":\"" + userId
				+ "\",\"pageSize\":\"" + "10" + "\",\"currentPage\":\"" + currentPage + "\"}}";
		Helper.postJsonRequest(AttentionActivity.this, Constant.POST_URL, Parameter, false, "searchUserFocus",
				new RequestListener() {
					@Override
					public void onComplete(JSONObject result) {
						// onFail does nothing, so a failed page leaves currentPage as it was and
						// the next pull-up asks for the same page again.
						showList(result, page);
						new ClosePullRefresh(mListView).execute();
					}

					@Override
					public void onFail(String code) {

					}
				});
	}

	private void showList(JSONObject result, int page) {
		// A reply for a page other than the one to show next (a second request for a page already
		// shown, or one sent before a reload from page 1) is dropped, so no page is added twice.
		if (page != currentPage) {
			return;
		}
		try {
			// If the searchUserFocus object or its rows array is missing, this throws before the
			// list or page counter changes, and the catch below only logs it.
			int count = result.getJSONObject("searchUserFocus").getJSONArray("rows").length();
			// The list is also cleared here, so a page-1 reload replaces the rows, even when it
			// comes from onStart rather than a pull-down.
			if (currentPage == 1) {
				mArrayList.clear();
			}
			@SuppressWarnings("unchecked")
			ArrayList<Attention> list = (ArrayList<Attention>) JSON.parseArray(result.getJSONObject("searchUserFocus")
					.getJSONArray("rows").toString(), Attention.class);
			this.mArrayList.addAll(list);
			// currentPage now names the next page to ask for; after page 1 it becomes 2, which the
			// first-load check below relies on.
			currentPage++;
			if (mLazyAdapter != null) {
				mLazyAdapter.notifyDataSetChanged();
			}
			// 验证是否显示没有更多数据
			if (count < 10) {
				// For example 7 rows gives 1 and pull-up only shows a toast, while 10 rows gives 0
				// and the next page can be asked for.
				isNoData = 1;
			} else {
				isNoData = 0;
			}
			// 第一次加载完成初始化数据
			if (currentPage == 2) {
				// An empty first page shows the no-data layout instead and builds no adapter;
				// later pages only refresh the adapter through the notify call above.
				if (this.mArrayList.size() > 0) {
					mListView.setVisibility(View.VISIBLE);
					ly_on_data.setVisibility(View.GONE);

					// A new adapter is made and set on the list on each page-1 reply, including
					// reloads after onStart, a pull-down or a cancel.
					mLazyAdapter = new LazyAdapter(AttentionActivity.this, mArrayList) {

						@Override
						public View layoutView(ArrayList<?> list, final int position, View convertView) {
							ViewHolder holder = null;
							if (convertView == null) {
								holder = new ViewHolder();
								convertView = LayoutInflater.from(AttentionActivity.this).inflate(
										R.layout.item_attention, null);
								holder.name = (TextView) convertView.findViewById(R.id.tv_name);
								holder.tv_data = (TextView) convertView.findViewById(R.id.tv_data);
								holder.cityName = (TextView) convertView.findViewById(R.id.tv_city);
								holder.avatar = (RoundAngleImageView) convertView.findViewById(R.id.iv_head);
								holder.btnCancel = (SAutoBgButton) convertView.findViewById(R.id.btn_cancal_attention);
								holder.ly_phone = (LinearLayout) convertView.findViewById(R.id.llyt_callPhone);
								holder.ly_message = (LinearLayout) convertView.findViewById(R.id.llyt_sendMessage);
								holder.llyt_stars = (LinearLayout) convertView.findViewById(R.id.llyt_stars);
								holder.ly_driver = (LinearLayout) convertView.findViewById(R.id.ly_driver);
								convertView.setTag(holder);
							} else {
								holder = (ViewHolder) convertView.getTag();
							}
							// 城市
							ArrayList<CityName> citys = AttentionActivity.this.mArrayList.get(position).getCitys();
							String city = "";
							// Names are joined with "、" and the trailing one is cut; cities A and
							// B give "A、B", and no cities gives "无".
							for (int i = 0; i < citys.size(); i++) {
								city = city + citys.get(i).getCityName() + "、";
							}
							if (city.length() > 0) {
								city = city.substring(0, city.length() - 1);
							} else {
								city = "无";
							}
							holder.cityName.setText(city);

							holder.name.setText(AttentionActivity.this.mArrayList.get(position).getName());
							// Truck number, truck type and capacity are joined with tabs, with the
							// capacity followed by "吨".
							holder.tv_data.setText(AttentionActivity.this.mArrayList.get(position).getTruckNum() + "\t"
									+ AttentionActivity.this.mArrayList.get(position).getTrucktypeName() + "\t载重"
									+ AttentionActivity.this.mArrayList.get(position).getCapacity() + "吨");
							// 加载头像
							AttentionActivity.this.mImageLoader.DisplayImage(Constant.IMAGE_URL
									+ AttentionActivity.this.mArrayList.get(position).getImage(), holder.avatar);
							Utils.setStars(AttentionActivity.this, holder.llyt_stars, AttentionActivity.this.mArrayList
									.get(position).getScore());
							// 跳转到司机详细信息
							holder.ly_driver.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(AttentionActivity.this, DriverDetailActivity.class);
									intent.putExtra("truckpadroneId", AttentionActivity.this.mArrayList.get(position)
											.getTruckpadroneId());
									startActivity(intent);
								}
							});
							// 取消关注
							holder.btnCancel.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									RequestCancel(position);
								}
							});
							holder.ly_phone.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Dialing and callPhonePush happen only in the onComplete
									// callback of queryAuthentication; its onFail does nothing.
									PublicMethod.queryAuthentication(AttentionActivity.this, "您未通过认证，不能拨打车主电话", true,
											new RequestListener() {

												@Override
												public void onComplete(JSONObject result) {
													// ACTION_DIAL opens the dialer with the number
													// filled in and does not place the call itself.
													Intent intent = new Intent(Intent.ACTION_DIAL);
													intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
													intent.setData(Uri.parse("tel:"
															+ AttentionActivity.this.mArrayList.get(position).getMobile()));
													startActivity(intent);
													PublicMethod.callPhonePush(AttentionActivity.this,
															AttentionActivity.this.mArrayList.get(position)
																	.getTruckpadroneId());
												}

												@Override
												public void onFail(String code) {

												}
											});
								}
							});

							holder.ly_message.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// 是否登录成功
									if (EMChat.getInstance().isLoggedIn()) {
										Intent intent = new Intent();
										intent.putExtra("account", "11"
												+ AttentionActivity.this.mArrayList.get(position).getAccount());
										intent.putExtra("imgPath", AttentionActivity.this.mArrayList.get(position)
												.getImage());
										intent.putExtra("name", AttentionActivity.this.mArrayList.get(position)
												.getName());
										intent.setClass(AttentionActivity.this, Chat.class);
										startActivity(intent);
									} else {
										Helper.showToast(AttentionActivity.this, "不能发送信息，请先退出再登录");
									}
								}
							});

							return convertView;
						}

						class ViewHolder {
							TextView name, cityName, tv_data;
							RoundAngleImageView avatar;
							SAutoBgButton btnCancel;
							LinearLayout ly_phone;
							LinearLayout ly_message;
							LinearLayout llyt_stars;
							LinearLayout ly_driver;
						}
					};
					mListView.setAdapter(mLazyAdapter);
				} else {
					mListView.setVisibility(View.GONE);
					ly_on_data.setVisibility(View.VISIBLE);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 取消关注
	 */
	private void RequestCancel(final int position) {
		// initiative is the current user and passive is the row's truckpadroneId, naming who stops
		// following whom.
		String Parameter = "{\"cancelFocus\":{\"token\":\"" + token + "\",\"initiative\":\"" + userId
				+ "\",\"passive\":\"" + mArrayList.get(position).getTruckpadroneId() + "\"}}";
		Helper.postJsonRequest(AttentionActivity.this, Constant.POST_URL, Parameter, true, "cancelFocus",
				new RequestListener() {
					@Override
					public void onComplete(JSONObject result) {
						try {
							String rsp_code = result.getJSONObject("cancelFocus").getString("rsp_code");
							// Only rsp_code "1" counts as success; any other code changes nothing
							// and shows no message.
							if (rsp_code.equals("1")) {
								Helper.showToast(AttentionActivity.this, "取消成功");
								// The row is removed from the list at the position bound to its
								// button, so it disappears before page 1 comes back.
								mArrayList.remove(position);
								mLazyAdapter.notifyDataSetChanged();
								if (mArrayList.size() <= 0) {
									mListView.setVisibility(View.GONE);
									ly_on_data.setVisibility(View.VISIBLE);
								}
								// The server's later pages now start one row earlier, so the
								// list is loaded again from page 1.
								currentPage = 1;
								RequestList();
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
