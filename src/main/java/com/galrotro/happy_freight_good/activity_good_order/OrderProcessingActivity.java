/*
 * Shows one freight manifest, looked up by its manifestId, with the drivers who bid on it, and
 * lets the user tick drivers and pass them to OrderSubmitActivity. onCreate binds the views first.
 * getOrderProcessingData then posts a selectTrucks request, and its reply fills the header and
 * hands the driver rows to showDriverData, which builds the list adapter. setChooseListener keeps
 * selectedTruckCount, the sum of the ticked rows' truck counts, no higher than the manifest's
 * truck count read back from tv_truckNum2. Deleting a bid and cancelling the manifest post to the
 * same URL and change the screen only in their onComplete callbacks.
 */
package com.galrotro.happy_freight_good.activity_good_order;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.galrotro.happy_freight_good.R;
import com.galrotro.happy_freight_good.activity_home.DriverDetailActivity;
import com.galrotro.happy_freight_good.activity_main.MyApp;
import com.galrotro.happy_freight_good.adapter.LazyAdapter;
import com.galrotro.happy_freight_good.entity.DriverOrderDeal;
import com.galrotro.happy_freight_good.entity.OrderProcessing;
import com.galrotro.happy_freight_good.utils.Constant;
import com.galrotro.happy_freight_good.utils.Helper;
import com.galrotro.happy_freight_good.utils.PublicMethod;
import com.galrotro.happy_freight_good.utils.RequestListener;
import com.galrotro.happy_freight_good.utils.SPFUtil;
import com.galrotro.happy_freight_good.utils.Utils;
import com.galrotro.happy_freight_good.view.CustomListView;
import com.galrotro.happy_freight_good.view.RoundAngleImageView;
import com.galrotro.happy_freight_good.view.SAutoBgButton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the click listener for back, submit, detail and the cancel text, which onClick
 * tells apart by view id.
 */
public class OrderProcessingActivity extends Activity implements OnClickListener {

	private TextView tv_title; // 标题
	private TextView tv_custom; // 自定义
	private LinearLayout llyt_back; // 返回

	private TextView tv_orderId;
	private TextView tv_surplusTime;
	private TextView tv_date;
	private TextView tv_startAddress;
	private TextView tv_endAddress;
	private TextView tv_truckType;
	private TextView tv_goodsTypeAndWeight;
	private TextView tv_truckNum2;
	private TextView tv_truckLength;
	private TextView tv_grabOrder_pNum;

	private CustomListView driverListView;
	/**
	 * After the selectTrucks reply, this points to the reply's row list. The adapter is built on
	 * that same list object, so removing an item here in deleteOfferTruck is what
	 * notifyDataSetChanged then shows.
	 */
	private ArrayList<DriverOrderDeal> driverList = new ArrayList<DriverOrderDeal>();
	private SAutoBgButton btn_submit;
	private SAutoBgButton btn_detail;
	private LinearLayout llyt_driverList;

	private LazyAdapter driverAdapter;

	/**
	 * Stays empty only when the launching intent has no extras at all. A bundle without the key
	 * sets it to null.
	 */
	private String manifestId = "";

	/**
	 * Rebuilt on each submit from the checkboxes that are ticked, then sent on as the serializable
	 * extra selectInfoArr.
	 */
	ArrayList<DriverOrderDeal> selectedDeals = new ArrayList<DriverOrderDeal>();
	/**
	 * Changed only by the row choose listeners, and set back to zero after a delete. onClick will
	 * not submit while it is zero.
	 */
	int selectedTruckCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_processing);

		// initView has to run first, because it sets manifestId and the views that the request
		// callback writes into.
		initView();
		getOrderProcessingData();
	}

	private void initView() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			manifestId = bundle.getString("manifestId");
		}

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("货单处理");

		llyt_back = (LinearLayout) findViewById(R.id.llyt_back);
		llyt_back.setOnClickListener(this);

		tv_custom = (TextView) findViewById(R.id.tv_custom);
		tv_custom.setVisibility(View.VISIBLE);
		tv_custom.setText("取消");
		tv_custom.setOnClickListener(this);

		tv_orderId = (TextView) findViewById(R.id.tv_orderId);
		tv_surplusTime = (TextView) findViewById(R.id.tv_surplusTime);
		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_startAddress = (TextView) findViewById(R.id.tv_startAddress);
		tv_endAddress = (TextView) findViewById(R.id.tv_endAddress);
		tv_truckType = (TextView) findViewById(R.id.tv_truckType);
		tv_goodsTypeAndWeight = (TextView) findViewById(R.id.tv_goodsTypeAndWeight);
		tv_truckNum2 = (TextView) findViewById(R.id.tv_truckNum2);
		tv_truckLength = (TextView) findViewById(R.id.tv_truckLength);
		tv_grabOrder_pNum = (TextView) findViewById(R.id.tv_grabOrder_pNum);

		driverListView = (CustomListView) findViewById(R.id.driverListView);

		btn_submit = (SAutoBgButton) findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(this);

		btn_detail = (SAutoBgButton) findViewById(R.id.btn_detail);
		btn_detail.setOnClickListener(this);

		llyt_driverList = (LinearLayout) findViewById(R.id.llyt_driverList);
	}

	/**
	 * 待处理详情
	 */
	private void getOrderProcessingData() {
		try {
			JSONObject data = new JSONObject();
			// The token is read from the HappyFreightGood preferences, with an empty string when
			// it is absent. The body is {selectTrucks:{token, manifestId}}, and the reply is read
			// back under the same key.
			data.put("token", SPFUtil.getValue(this, "HappyFreightGood", "token", ""));
			data.put("manifestId", manifestId);

			JSONObject root = new JSONObject();
			root.put("selectTrucks", data);

			String parameter = root.toString();

			Helper.postJsonRequest(this, Constant.POST_URL, parameter, true, "selectTrucks", new RequestListener() {

				@Override
				public void onComplete(JSONObject result) {
					try {
						String json = result.getJSONObject("selectTrucks").toString();
						OrderProcessing orderProcessing = JSON.parseObject(json, OrderProcessing.class);

						tv_orderId.setText(orderProcessing.getManifestId());

						// A null, empty or "0" value hides the remaining-time label. Any other
						// value is shown after the fixed prefix.
						if (orderProcessing.getSurplusHours() == null || "".equals(orderProcessing.getSurplusHours())
								|| "0".equals(orderProcessing.getSurplusHours())) {
							tv_surplusTime.setVisibility(View.GONE);
						} else {
							tv_surplusTime.setText("剩余" + orderProcessing.getSurplusHours());
						}

						tv_date.setText(orderProcessing.getStartDate());
						tv_startAddress.setText(orderProcessing.getStartAddress());
						tv_endAddress.setText(orderProcessing.getEndAddress());
						tv_truckType.setText(orderProcessing.getTrucktypeName());
						tv_goodsTypeAndWeight
								.setText(orderProcessing.getCargotypeName() + " " + orderProcessing.getCapacity());
						// This text is parsed as an int in setChooseListener as the selection
						// cap, so it must be a plain number.
						tv_truckNum2.setText(orderProcessing.getTruckCount());

						// A missing or empty length shows the fixed text 不限. Otherwise the value
						// is shown with 米 added.
						String truckLength = orderProcessing.getTruckLength();
						if (truckLength == null || "".equals(truckLength)) {
							tv_truckLength.setText("不限");
						} else {
							tv_truckLength.setText(orderProcessing.getTruckLength() + "米");
						}
						driverList = orderProcessing.getRows();

						// 显示抢单列表数据
						if (driverList == null || driverList.size() <= 0) {
							llyt_driverList.setVisibility(View.GONE);
						} else {
							llyt_driverList.setVisibility(View.VISIBLE);
							tv_grabOrder_pNum.setText(driverList.size() + "人");
							showDriverData(driverList);
						}

					} catch (JSONException e) {
						Helper.showDialog(OrderProcessingActivity.this, e.getMessage().toString(), false);
					}
				}

				@Override
				public void onFail(String code) {

				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Walks the list positions, reads each child row's checkbox, and collects the DriverOrderDeal
	 * stored as the tag of every ticked one.
	 */
	private void submit() {
		selectedDeals = new ArrayList<DriverOrderDeal>();

		for (int i = 0; i < driverListView.getCount(); i++) {
			if (((CheckBox) driverListView.getChildAt(i).findViewById(R.id.cbox_choose)).isChecked()) {
				selectedDeals.add(
						(DriverOrderDeal) ((CheckBox) driverListView.getChildAt(i).findViewById(R.id.cbox_choose))
								.getTag());
			}
		}

		// The app-wide activity list is cleared so that it holds only this screen before
		// OrderSubmitActivity starts.
		MyApp.getInstance().activityList.clear();
		MyApp.getInstance().activityList.add(this);

		Intent intent = new Intent(this, OrderSubmitActivity.class);
		intent.putExtra("manifestId", manifestId);
		Bundle bundle = new Bundle();
		bundle.putSerializable("selectInfoArr", selectedDeals);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * 抢单司机列表
	 */
	private void showDriverData(final ArrayList<DriverOrderDeal> driverList) {

		// An anonymous LazyAdapter whose layoutView binds one row. imageLoader comes from
		// LazyAdapter.
		driverAdapter = new LazyAdapter(this, driverList) {
			@Override
			public View layoutView(final ArrayList<?> list, final int position, View convertView) {
				final HolderView holderView;
				// A fresh row is inflated once, its views are looked up and the holder is stored
				// as the row's tag. A recycled convertView reuses its holder, so everything below
				// resets the row for the driver at this position.
				if (convertView == null) {
					holderView = new HolderView();

					convertView = getLayoutInflater().inflate(R.layout.item_order_processing, null);
					holderView.iv_head = (RoundAngleImageView) convertView.findViewById(R.id.iv_head);
					holderView.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
					holderView.tv_licensePlate = (TextView) convertView.findViewById(R.id.tv_licensePlate);
					holderView.llyt_stars = (LinearLayout) convertView.findViewById(R.id.llyt_stars);
					holderView.tv_truckType = (TextView) convertView.findViewById(R.id.tv_truckType);
					holderView.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
					holderView.tv_truckNum = (TextView) convertView.findViewById(R.id.tv_truckNum);
					holderView.llyt_callPhone = (LinearLayout) convertView.findViewById(R.id.llyt_callPhone);

					// The checkbox is only a display. The row's choose area is what toggles it.
					holderView.cbox_choose = (CheckBox) convertView.findViewById(R.id.cbox_choose);
					// Toggling goes only through llyt_choose, so selectedTruckCount stays in step
					// with the checked state.
					holderView.cbox_choose.setClickable(false);

					holderView.llyt_delete = (LinearLayout) convertView.findViewById(R.id.llyt_delete);

					holderView.llyt_choose = (LinearLayout) convertView.findViewById(R.id.llyt_choose);

					holderView.tv_weight = (TextView) convertView.findViewById(R.id.tv_weight);

					convertView.setTag(holderView);
				} else {
					holderView = (HolderView) convertView.getTag();
				}

				final DriverOrderDeal driver = driverList.get(position);
				// Kept on the holder so that the row click listener reads the driver from the
				// clicked view's tag, not from a captured position.
				holderView.driverOrderDeal = driver;

				// The avatar URL is Constant.IMAGE_URL followed by the driver's image path. A tap
				// on the avatar opens the zoom screen.
				imageLoader.DisplayImage(Constant.IMAGE_URL + driver.getImage(), holderView.iv_head);
				setZoomImage(holderView.iv_head);

				holderView.tv_name.setText(driver.getName());
				holderView.tv_licensePlate.setText(driver.getNum());

				Utils.setStars(OrderProcessingActivity.this, holderView.llyt_stars, driver.getScore());

				holderView.tv_truckType.setText(driver.getTrucktypeName());

				String unit = driver.getUnit();
				holderView.tv_price.setText(driver.getPrice() + unit);
				// The weight line is hidden when the unit is 元/车 or the load is null or empty. It
				// shows the load with 吨/车 for 元/吨 and with 立方/车 for 元/立方.
				if ("元/车".equals(unit) || driver.getLoad() == null || "".equals(driver.getLoad())) {
					holderView.tv_weight.setVisibility(View.GONE);
				} else {
					holderView.tv_weight.setVisibility(View.VISIBLE);
					if ("元/吨".equals(unit)) {
						holderView.tv_weight.setText(driver.getLoad() + "吨/车");
					} else if ("元/立方".equals(unit)) {
						holderView.tv_weight.setText(driver.getLoad() + "立方/车");
					}
				}

				holderView.tv_truckNum.setText(driver.getTruckCount());

				holderView.llyt_callPhone.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							// Dialling happens only inside onComplete of the authentication check.
							// A null or empty mobile stops with a toast. Once the dialler opens, a
							// push is sent for this driver's truckpadroneId.
							PublicMethod.queryAuthentication(OrderProcessingActivity.this, "您未通过认证，不能拨打车主电话", true,
									new RequestListener() {

										@Override
										public void onComplete(JSONObject result) {
											if (driver.getMobile() == null || "".equals(driver.getMobile())) {
												Helper.showToast(OrderProcessingActivity.this, "电话为空！");
												return;
											}
											Uri uri = Uri.parse("tel:" + driver.getMobile());
											Intent i = new Intent(Intent.ACTION_DIAL, uri);
											startActivity(i);
											PublicMethod.callPhonePush(OrderProcessingActivity.this,
													driver.getTruckpadroneId()); // 拨打电话推送

										}

										@Override
										public void onFail(String code) {

										}
									});
						} catch (NullPointerException e) {
							Helper.showToast(OrderProcessingActivity.this, "电话为空！");
						}
					}
				});

				// The tag carries the driver, so that submit can collect the deals from the ticked
				// checkboxes.
				holderView.cbox_choose.setTag(driver);

				// Each bind replaces the listener on llyt_choose. A recycled row therefore acts on
				// the driver it now shows and reads that row's own tv_truckNum.
				setChooseListener(holderView.llyt_choose, holderView.cbox_choose, holderView.tv_truckNum);

				holderView.llyt_delete.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						// 打开询问是否删除的对话框
						Helper.showIsOkDialog(OrderProcessingActivity.this, "确定", "取消", "", "确定要删除吗？",
								new RequestListener() {
									@Override
									public void onComplete(JSONObject result) {
										// The position is captured when the row is bound. The
										// confirmed delete removes that index from the list.
										deleteOfferTruck(driver.getTruckpadroneId(), position);
									}

									@Override
									public void onFail(String code) {

									}
								});
					}
				});

				// A tap anywhere else on the row opens DriverDetailActivity for this driver's
				// truckpadroneId.
				convertView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent i = new Intent(OrderProcessingActivity.this, DriverDetailActivity.class);
						i.putExtra("truckpadroneId", ((HolderView) v.getTag()).driverOrderDeal.getTruckpadroneId());
						startActivity(i);
					}
				});

				return convertView;
			}

		};
		driverListView.setAdapter(driverAdapter);

	}

	/**
	 * The bitmap reaches ZoomImageActivity through MyApp.setPubBit, not through the intent. The
	 * drawing cache is turned on just before it is read, at click time.
	 */
	private void setZoomImage(final ImageView iv) {
		iv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				iv.setDrawingCacheEnabled(true);
				MyApp.getInstance().setPubBit(iv.getDrawingCache());

				Intent i = new Intent(OrderProcessingActivity.this, ZoomImageActivity.class);
				startActivity(i);
			}
		});
	}

	/**
	 * Example: the manifest needs 5 trucks and selectedTruckCount is 4. A row offering 2 is
	 * rejected (4+2>5) and stays unchecked; a row offering 1 is accepted and selectedTruckCount
	 * becomes 5. Unchecking subtracts the row's count again.
	 */
	private void setChooseListener(View view, final CheckBox cb, final TextView tv_truckNum) {

		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A ticked row counts as selected. Tapping it again subtracts the same tv_truckNum
				// value that was added when it was ticked.
				if (cb.isChecked()) {
					selectedTruckCount -= Integer.parseInt(tv_truckNum.getText().toString());
					cb.setChecked(false);
				} else {
					// The cap is parsed again from the header text on every tap. The comparison is
					// strict, so a total exactly equal to the cap is accepted.
					int maxTruckCount = Integer.parseInt(OrderProcessingActivity.this.tv_truckNum2.getText().toString());
					if (maxTruckCount < selectedTruckCount + Integer.parseInt(tv_truckNum.getText().toString())) {
						Helper.showToast(OrderProcessingActivity.this,
								"已经超出" + OrderProcessingActivity.this.tv_truckNum2.getText().toString() + "辆车！");
						cb.setChecked(false);
					} else {
						selectedTruckCount += Integer.parseInt(tv_truckNum.getText().toString());
						cb.setChecked(true);
					}
				}
			}
		});
	}

	/**
	 * 取消货单
	 */
	private void cancelManifest() {
		try {
			final JSONObject data = new JSONObject();
			data.put("token", SPFUtil.getValue(OrderProcessingActivity.this, "HappyFreightGood", "token", ""));
			data.put("manifestId", manifestId);

			JSONObject root = new JSONObject();
			root.put("cancelManifest", data);

			String parameter = root.toString();

			// On success a toast is shown and the screen finishes. Nothing else in the screen
			// changes.
			Helper.postJsonRequest(OrderProcessingActivity.this, Constant.POST_URL, parameter, true, "cancelManifest",
					new RequestListener() {

						@Override
						public void onComplete(JSONObject result) {
							Helper.showToast(OrderProcessingActivity.this, "货单取消成功");
							finish();
						}

						@Override
						public void onFail(String code) {

						}
					});

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void deleteOfferTruck(String truckpadroneId, final int index) {
		try {
			JSONObject root = new JSONObject();
			JSONObject data = new JSONObject();
			// The inner object is attached before it is filled. org.json keeps the reference, so
			// the later puts still end up in the body.
			root.put("deleteOfferTruck", data);
			data.put("token", SPFUtil.getValue(this, "HappyFreightGood", "token", ""));
			// The manifest id is taken from the displayed tv_orderId text, which the selectTrucks
			// reply filled, not from the manifestId field.
			data.put("manifestId", tv_orderId.getText().toString());
			data.put("truckpadroneId", truckpadroneId);

			Helper.postJsonRequest(OrderProcessingActivity.this, Constant.POST_URL, root.toString(), true, "deleteOfferTruck", new RequestListener() {
				@Override
				public void onComplete(JSONObject result) {
					// Removal happens only after the server confirms. The list hides at zero, and
					// the count and adapter are refreshed. The ticks sit in the reused rows, so they
					// and the truck total are cleared.
					driverList.remove(index);
					selectedTruckCount = 0;
					for (int i = 0; i < driverListView.getChildCount(); i++) {
						((CheckBox) driverListView.getChildAt(i).findViewById(R.id.cbox_choose)).setChecked(false);
					}

					if (driverList.size() == 0) {
						llyt_driverList.setVisibility(View.GONE);
					}
					// For example, deleting one of three bids leaves the count label at 2人.
					// Deleting the last bid hides the section, with the label at 0人.
					tv_grabOrder_pNum.setText(driverList.size() + "人");

					driverAdapter.notifyDataSetChanged();
				}

				@Override
				public void onFail(String code) {

				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llyt_back:
			finish();
			break;
		case R.id.btn_submit:
			// The gate is the truck count, not the number of ticked boxes. Rows that add zero
			// trucks are not enough to submit.
			if (selectedTruckCount == 0) {
				Helper.showToast(this, "请选择车主后提交订单");
			} else {
				submit();
			}
			break;
		// The detail screen receives only the manifestId, passed in a Bundle.
		case R.id.btn_detail: {
			Intent intent = new Intent(this, GoodsDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("manifestId", manifestId);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		}
		// Cancelling asks for confirmation first. cancelManifest runs only from the dialog's
		// onComplete.
		case R.id.tv_custom:
			Helper.showIsOkDialog(OrderProcessingActivity.this, "确定", "取消", "", "您是否要取消该货单？", new RequestListener() {
				@Override
				public void onComplete(JSONObject result) {
					cancelManifest();
				}

				@Override
				public void onFail(String code) {
				}
			});
			break;
		default:
			break;
		}
	}

	/**
	 * 将long类型的日期转化为String
	 */
	public static String getDateToString(long time) {
		// Formats epoch milliseconds in the device's default time zone. For example, 0 gives
		// 1970-01-01 00:00:00 on a UTC device, and the hours run 00 to 23.
		Date d = new Date(time);
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sf.format(d);
	}

}
