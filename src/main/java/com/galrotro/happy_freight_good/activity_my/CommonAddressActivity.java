/*
 * Lists the user's saved addresses from the searchFrequentAddress request, fetching them again in
 * every onStart so that edits made in AddressEditActivity show on return. Each row offers edit,
 * which opens AddressEditActivity with the row's id, address and areaCode. It also offers delete,
 * which asks for confirmation and then posts deleteFrequentAddress, removing the row locally only
 * on rsp_code "1". When started with tagClick "1", the screen also works as a picker, returning
 * the tapped address and areaCode with result code 3.
 */
package com.galrotro.happy_freight_good.activity_my;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.galrotro.happy_freight_good.R;
import com.galrotro.happy_freight_good.adapter.LazyAdapter;
import com.galrotro.happy_freight_good.entity.SearchAddress;
import com.galrotro.happy_freight_good.utils.Constant;
import com.galrotro.happy_freight_good.utils.Helper;
import com.galrotro.happy_freight_good.utils.RequestListener;
import com.galrotro.happy_freight_good.utils.SPFUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/*
 	此界面为常用地址管理
 */
public class CommonAddressActivity extends Activity implements View.OnClickListener{

	private LinearLayout llyt_back;
	private LinearLayout llyt_add_address;
	private TextView tv_title;
	private ListView addressListview;
	private LazyAdapter addressAdapter;
	/**
	 * Refilled in place by RequestQueryAddress rather than reassigned, so it stays the same object
	 * that was passed to the adapter and is read by layoutView.
	 */
	private ArrayList<SearchAddress> addressList = new ArrayList<SearchAddress>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_address);
		initView();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, including returns from the add and edit screens, so the list
		// reflects their saved changes.
		RequestQueryAddress();
	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("常用地址");
		llyt_back = (LinearLayout) findViewById(R.id.llyt_back);
		llyt_back.setOnClickListener(this);
		llyt_add_address = (LinearLayout) findViewById(R.id.llyt_add_address);
		llyt_add_address.setOnClickListener(this);
		addressListview = (ListView) findViewById(R.id.addressListview);
		addressAdapter = new LazyAdapter(CommonAddressActivity.this, addressList) {
			@Override
			public View layoutView(ArrayList<?> list,final int position, View view) {
				// Recycled rows are reused as they are, but both click listeners are set again on
				// each call so they capture the current position.
				if (view == null) {
					view = LayoutInflater.from(CommonAddressActivity.this).inflate(R.layout.item_common_address, null);
				}
				TextView tv_address  = (TextView) view.findViewById(R.id.tv_address);
				LinearLayout llyt_edit  = (LinearLayout) view.findViewById(R.id.llyt_edit);
				LinearLayout llyt_delete  = (LinearLayout) view.findViewById(R.id.llyt_delete);
				tv_address.setText(addressList.get(position).getAddress());
				llyt_edit.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.putExtra("frequentAddressId",addressList.get(position).getFrequentAddressId());
						intent.putExtra("address",addressList.get(position).getAddress());
						intent.putExtra("areaCode",addressList.get(position).getAreaCode());
						intent.setClass(CommonAddressActivity.this, AddressEditActivity.class);
						startActivity(intent);
					}
				});
				llyt_delete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Helper.showIsOkDialog(CommonAddressActivity.this, "确定",
								"取消", "", "确定要删除吗?",
								new RequestListener() {
							   @Override
							   public void onComplete(JSONObject result) {
								   RequestDelete(position); 
							   }
							   @Override
							   public void onFail(String code) {
							   }
						});
					}
				});
				// The row object is stored as the tag so the picker click below can read it back
				// from the view without an index lookup.
				view.setTag(addressList.get(position));
				return view;
			}
		};
		
		addressListview.setAdapter(addressAdapter);
		try {
			// Missing extras or a missing tagClick key makes this throw NullPointerException,
			// which the empty catch turns into plain list mode without item clicks.
			String tagClick = getIntent().getExtras().getString("tagClick");
			if (tagClick.equals("1")) {
				addressListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v,
							int position, long id) {
								Intent intent = new Intent();
								intent.putExtra("addressName",((SearchAddress) v.getTag()).getAddress());
								intent.putExtra("areaCode",((SearchAddress) v.getTag()).getAreaCode());
								// Result code 3 with addressName and areaCode extras is what the
								// calling screen receives when an address is picked.
								setResult(3, intent);
								finish();
					}
				});
			}
		} catch (NullPointerException e) {
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llyt_back:
			finish();
			break;
		case R.id.llyt_add_address:
			Intent intent = new Intent();
			// "0" tells AddressEditActivity to run in add mode.
			intent.putExtra("frequentAddressId","0");
			intent.setClass(CommonAddressActivity.this, AddressEditActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 请求常用地址查询接口
	 */
	private void RequestQueryAddress() {
		// The token and userId read from the HappyFreightGood preferences, empty when absent,
		// identify whose addresses to fetch.
		String token = SPFUtil.getValue(this, "HappyFreightGood", "token", "");
		String userId = SPFUtil.getValue(this, "HappyFreightGood", "userId", "");
		String parameter = "{\"searchFrequentAddress\":{\"token\":\"" + token
				+ "\",\"userId\":\"" + userId + "\"}}";
		Helper.postJsonRequest(this, Constant.POST_URL, parameter, true,
				"searchFrequentAddress", new RequestListener() {
					@Override
					public void onComplete(JSONObject result) {
						try {
							JSONObject object = result.getJSONObject("searchFrequentAddress");
							String json_addressList = object.getJSONArray("rows").toString();
							// The rows array is handed to fastjson as a string and mapped onto
							// SearchAddress, then replaces the old contents before the adapter is
							// notified.
							ArrayList<SearchAddress> addressList_json  = (ArrayList<SearchAddress>)JSON.parseArray(json_addressList, SearchAddress.class);
							addressList.clear();
							addressList.addAll(addressList_json);
							addressAdapter.notifyDataSetChanged();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFail(String code) {
					}
				});
	}
	
	/**
	 * 请求常用地址删除接口
	 * @param position
	 */
	private void RequestDelete(final int position) {
		// The row is kept by itself, as an earlier delete may move it before this reply.
		final SearchAddress address = addressList.get(position);
		String token = SPFUtil.getValue(this, "HappyFreightGood", "token", "");
		// The id sent to the server is read by position at request time, while the local removal
		// later goes by the captured object.
		String parameter = "{\"deleteFrequentAddress\":{\"token\":\"" +
				token+ "\",\"frequentAddressId\":\"" +
				addressList.get(position).getFrequentAddressId()+"\"}}";
		Helper.postJsonRequest(this, Constant.POST_URL, parameter, true,
				"deleteFrequentAddress", new RequestListener() {
			@Override
			public void onComplete(JSONObject result) {
				try {
					String rsp_code = result.getJSONObject("deleteFrequentAddress").getString("rsp_code");
					// Only rsp_code "1" removes the row and redraws; other codes or a failed
					// request leave the list untouched until the next onStart fetch.
					if(rsp_code.equals("1")) {
						// 更新刷新UI
						addressList.remove(address);
						addressAdapter.notifyDataSetChanged();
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
