/*
 * Loads the signed-in user's coupons from the server and shows them in a list. onCreate builds the
 * list view first and then sends the request. The callback copies each JSON row into couponList,
 * tells the adapter to redraw, and switches between the list and the empty-list prompt.
 */
package com.galrotro.happy_freight_good.activity_my;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galrotro.happy_freight_good.R;
import com.galrotro.happy_freight_good.adapter.LazyAdapter;
import com.galrotro.happy_freight_good.utils.Constant;
import com.galrotro.happy_freight_good.utils.Helper;
import com.galrotro.happy_freight_good.utils.RequestListener;
import com.galrotro.happy_freight_good.utils.SPFUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 优惠券：列出用户的优惠券（名称、金额、有效期），没有时显示提示。
 */
public class CouponsActivity extends Activity {

	private TextView tv_title;
	private TextView tv_prompt;
	private ListView couponListView;
	private LazyAdapter couponAdapter;
	/**
	 * Holds the raw JSON rows. Each row is read with optString, so a missing field shows as an
	 * empty string rather than throwing.
	 */
	private ArrayList<JSONObject> couponList = new ArrayList<JSONObject>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupons);
		initView();
		// The view must exist before the request, because the callback uses couponAdapter,
		// couponListView and tv_prompt.
		RequestCoupons();
	}

	private void initView() {
		Helper.setButtonBackEvent(this, findViewById(R.id.llyt_back));
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("优惠券");
		tv_prompt = (TextView) findViewById(R.id.tv_prompt);

		couponListView = (ListView) findViewById(R.id.couponListView);
		couponAdapter = new LazyAdapter(this, couponList) {
			@Override
			public View layoutView(ArrayList<?> list, int position, View view) {
				if (view == null) {
					view = LayoutInflater.from(CouponsActivity.this).inflate(R.layout.item_coupon, null);
				}
				// A coupon without an "amount" field shows just "元". One without an "endDate"
				// shows "有效期至" with nothing after it.
				JSONObject coupon = couponList.get(position);
				((TextView) view.findViewById(R.id.tv_name)).setText(coupon.optString("name"));
				((TextView) view.findViewById(R.id.tv_amount)).setText(coupon.optString("amount") + "元");
				((TextView) view.findViewById(R.id.tv_endDate)).setText("有效期至" + coupon.optString("endDate"));
				return view;
			}
		};
		couponListView.setAdapter(couponAdapter);
	}

	/**
	 * 查询优惠券
	 */
	private void RequestCoupons() {
		try {
			JSONObject data = new JSONObject();
			data.put("token", SPFUtil.getValue(this, "HappyFreightGood", "token", ""));
			data.put("userId", SPFUtil.getValue(this, "HappyFreightGood", "userId", ""));
			JSONObject root = new JSONObject();
			root.put("searchCoupons", data);

			Helper.postJsonRequest(this, Constant.POST_URL, root.toString(), true, "searchCoupons",
					new RequestListener() {
						@Override
						public void onComplete(JSONObject result) {
							try {
								// Expects {"searchCoupons":{"rows":[…]}}. Any other shape throws
								// and is caught below.
								JSONArray rows = result.getJSONObject("searchCoupons").getJSONArray("rows");
								// Clearing first means a repeated load replaces the rows instead
								// of adding to them.
								couponList.clear();
								for (int i = 0; i < rows.length(); i++) {
									couponList.add(rows.getJSONObject(i));
								}
								couponAdapter.notifyDataSetChanged();
								// 没有优惠券时显示提示
								if (couponList.size() > 0) {
									couponListView.setVisibility(View.VISIBLE);
									tv_prompt.setVisibility(View.GONE);
								} else {
									couponListView.setVisibility(View.GONE);
									tv_prompt.setVisibility(View.VISIBLE);
								}
							} catch (JSONException e) {
								// When parsing fails, the list and the prompt keep their earlier
								// state.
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
