/*
 * Shows one waybill and its driver, and offers actions that depend on the "flag" extra: "1" in
 * transit, with a cancel option in the title bar; "2" delivered, with refund and confirm buttons;
 * "3" finished. onCreate binds the views and fetches the driver once. onStart fetches the waybill
 * every time the screen becomes visible, so coming back from the refund screen reloads the payment
 * state. The driver response fills phone, name, account, imgPath and toUser, which the call and
 * chat handlers read later. The waybill response fills locationArr for the route button. Each
 * request is a JSON object keyed by its action name and posted to Constant.POST_URL through
 * Helper.
 */
package com.galrotro.happy_freight_good.activity_good_order;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.galrotro.happy_freight_good.R;
import com.galrotro.happy_freight_good.activity_main.MyApp;
import com.galrotro.happy_freight_good.entity.DriverInfo;
import com.galrotro.happy_freight_good.entity.Locations;
import com.galrotro.happy_freight_good.entity.Waybill;
import com.galrotro.happy_freight_good.huanxin.Chat;
import com.galrotro.happy_freight_good.utils.Constant;
import com.galrotro.happy_freight_good.utils.Helper;
import com.galrotro.happy_freight_good.utils.ImageLoader;
import com.galrotro.happy_freight_good.utils.PublicMethod;
import com.galrotro.happy_freight_good.utils.RequestListener;
import com.galrotro.happy_freight_good.utils.SPFUtil;
import com.galrotro.happy_freight_good.view.SAutoBgButton;
import com.easemob.chat.EMChat;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TransportDetailActivity extends Activity implements View.OnClickListener{
	
	private LinearLayout llyt_back;// 左键返回
	private TextView tv_title;// 标题文本
	private TextView tv_custom;

	private TextView tv_gold;
	private TextView tv_orderId;
	private TextView tv_date;
	private TextView tv_shartAddress;
	private TextView tv_endAddress;
	private TextView tv_truckType;
	private TextView tv_goodsTypeAndWeight;
	private TextView tv_truckNum;
	private TextView tv_mileage;
	private TextView tv_money;
	
	private TextView tv_truckLength;
	private TextView tv_name;
	private TextView tv_truckType2;
	private TextView tv_weight;
	private LinearLayout llyt_callPhone;
	private LinearLayout llyt_sendMessage;
	private View view;
	private LinearLayout llyt_location;
	private ImageView iv_location;
	
	private LinearLayout llyt_imgAndBtn;
	private ImageView iv_order;
	private LinearLayout llyt_btn;
	private SAutoBgButton btn_refund;
	private SAutoBgButton btn_finished;
	
	private LinearLayout llyt_reason;
	private TextView tv_reason;
	private TextView tv_reason_description;
	private ImageView iv_state;
	private TextView tv_becareful;
	
	/**运单标识flag=1，正在运输；flag=2，已运输；flag=3，已完成*/
	private String flag = "";
	/**
	 * Taken from the launching intent. It is the key for every request this screen sends and is
	 * passed on to the refund screen.
	 */
	private String waybillId = "";
	/**
	 * phone, name, account, imgPath and toUser stay empty until getDriverDetail completes, so the
	 * call and chat handlers see "" if they are used before then.
	 */
	private String phone = "";
	
	private String name = "";
	private String account = "";
	private String imgPath = "";
	private String toUser = "";
	
	/**
	 * Rebuilt from locationArr on each route click.
	 */
	String location = "";
	/**
	 * Replaced by the waybill response's rows. If the response has no rows it can become null,
	 * which the route click catches as a NullPointerException.
	 */
	ArrayList<Locations> locationArr = new ArrayList<Locations>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transport_detail);
		initView();
		getDriverDetail();
		
	}
	@Override
	protected void onStart() {
		super.onStart();
		// The waybill is queried here rather than in onCreate so that it is fetched again after
		// returning from another activity, such as RefundActivity.
		searchWaybillInfo();
	}
	/** 初始化控件 */
	private void initView(){
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_custom = (TextView) findViewById(R.id.tv_custom);
		Bundle bundle = this.getIntent().getExtras();
		if(bundle != null){
			flag = bundle.getString("flag");
			waybillId = bundle.getString("waybillId");
			// Only flag "1" shows the cancel text in the title bar and wires it to onClick.
			if("1".equals(flag)){
				tv_title.setText("运输中");

				tv_custom.setVisibility(View.VISIBLE);
				tv_custom.setText("取消");
				tv_custom.setOnClickListener(this);
			}else if("2".equals(flag)){
				tv_title.setText("已运达");
			}else if("3".equals(flag)){
				tv_title.setText("已完成");
				
			}
		}
		llyt_back = (LinearLayout) findViewById(R.id.llyt_back);
		llyt_back.setOnClickListener(this);
		
		tv_gold = (TextView) findViewById(R.id.tv_gold);
		
		tv_orderId = (TextView) findViewById(R.id.tv_orderId);
		tv_date = (TextView) findViewById(R.id.tv_date);
		
		tv_shartAddress = (TextView) findViewById(R.id.tv_shartAddress);
		tv_endAddress = (TextView) findViewById(R.id.tv_endAddress);
		
		tv_truckType = (TextView) findViewById(R.id.tv_truckType);
		tv_goodsTypeAndWeight = (TextView) findViewById(R.id.tv_goodsTypeAndWeight);
		
		tv_truckNum  = (TextView) findViewById(R.id.tv_truckNum);
		tv_mileage  = (TextView) findViewById(R.id.tv_mileage);
		tv_money = (TextView) findViewById(R.id.tv_money);
		tv_truckLength  = (TextView) findViewById(R.id.tv_truckLength);
		
		tv_name  = (TextView) findViewById(R.id.tv_name);
		tv_truckType2 = (TextView) findViewById(R.id.tv_truckType2);
		tv_weight = (TextView) findViewById(R.id.tv_weight);
		
		llyt_callPhone = (LinearLayout) findViewById(R.id.llyt_callPhone);
		llyt_callPhone.setOnClickListener(this);
		llyt_sendMessage = (LinearLayout) findViewById(R.id.llyt_sendMessage);
		llyt_sendMessage.setOnClickListener(this);
		
		view =  findViewById(R.id.view);
		llyt_location = (LinearLayout) findViewById(R.id.llyt_location);
		
		iv_location = (ImageView) findViewById(R.id.iv_location);
		iv_location.setOnClickListener(this);
		
		llyt_imgAndBtn = (LinearLayout) findViewById(R.id.llyt_imgAndBtn);
		iv_order = (ImageView) findViewById(R.id.iv_order);
		iv_order.setOnClickListener(this);
		
		llyt_btn = (LinearLayout) findViewById(R.id.llyt_btn);
		btn_refund = (SAutoBgButton) findViewById(R.id.btn_refund);
		btn_refund.setOnClickListener(this);
		btn_finished = (SAutoBgButton) findViewById(R.id.btn_finished);
		btn_finished.setOnClickListener(this);
		
		llyt_reason = (LinearLayout) findViewById(R.id.llyt_reason);
		tv_reason = (TextView) findViewById(R.id.tv_reason);
		tv_reason_description = (TextView) findViewById(R.id.tv_reason_description);
		
		tv_becareful = (TextView) findViewById(R.id.tv_becareful);
		iv_state = (ImageView) findViewById(R.id.iv_state);
		
		// Sets the first visibility from the flag alone. For "2" and "3", searchWaybillInfo later
		// sets llyt_btn and the reason views again once the payment status is known.
		if("1".equals(flag)){
			llyt_imgAndBtn.setVisibility(View.GONE);
			llyt_reason.setVisibility(View.GONE);
			iv_state.setVisibility(View.GONE);
		}else if("2".equals(flag)){
			llyt_imgAndBtn.setVisibility(View.VISIBLE);
		}else if("3".equals(flag)){
			llyt_imgAndBtn.setVisibility(View.VISIBLE);
			llyt_btn.setVisibility(View.GONE);
			
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llyt_back:
			finish();
			break;
		case R.id.iv_location:		/**查看运输路线*/
			try{
				location = "";
				// Joins the points with "#" and no trailing separator. For example, points A, B
				// and C become "A#B#C".
				for (int i = 0; i < locationArr.size(); i++) {
					if(i+1 == locationArr.size()){
						location += locationArr.get(i).getLocation();
					}else{
						location += locationArr.get(i).getLocation() + "#";
					}
				}
				// An empty result, or the literal "[]", shows the "no route yet" toast instead of
				// opening navigation.
				if(!"".equals(location)&&null!=location&&!location.equals("[]")){
					Intent it = new Intent(TransportDetailActivity.this,NavigationActivity.class);
					System.out.println(location+"*************+++++++++++++++++");
					it.putExtra("locationArr", location);
					startActivity(it);
				}else{
					Helper.showToast(this, "目前还没有运输地址！");
				}
			}catch(NullPointerException e){
				Helper.showToast(this, "目前还没有运输地址！");
			}
			break;
		case R.id.llyt_callPhone:		/**拨打电话给车主*/
			// The dial intent is launched only from the authentication query's onComplete.
			// ACTION_DIAL opens the dialer with the number filled in and does not place the call
			// itself.
			PublicMethod.queryAuthentication(this, "您未通过认证，不能拨打车主电话", true,new RequestListener() {

				@Override
				public void onFail(String error_code) {
					
				}
				
				@Override
				public void onComplete(JSONObject result) {
					Uri uri= Uri.parse("tel:"+phone);
					Intent pIntent=new Intent(Intent.ACTION_DIAL, uri);  
					startActivity(pIntent);
					
					// After the dialer opens, the driver id in toUser is passed to callPhonePush.
					PublicMethod.callPhonePush(TransportDetailActivity.this, toUser);
				}
			});
			
			break;
		case R.id.llyt_sendMessage:	/**聊天链接*/
			// Chat opens only when the chat SDK reports a logged-in session and the driver
			// response has supplied an account.
			if(EMChat.getInstance().isLoggedIn()){
				if(account!=null&&!"".equals(account)){
					Intent intent = new Intent(this,Chat.class);
					Bundle bundle = new Bundle();
					bundle.putString("name",name);
					bundle.putString("imgPath", imgPath);
					// The account is passed with "11" in front of it. For example, account "123"
					// becomes "11123".
					bundle.putString("account", "11"+account);
					intent.putExtras(bundle);
					startActivity(intent);
				}else{
					Helper.showToast(this, "未获取到车主信息");
				}
			}else{
				Helper.showToast(this, "不能发送信息，请先退出再登录");
			}
			break;
		case R.id.iv_order:
			// The drawing cache is enabled so that getDrawingCache returns a bitmap of the image
			// shown now. The bitmap goes through MyApp's setPubBit rather than an intent extra.
			iv_order.setDrawingCacheEnabled(true);
			MyApp.getInstance().setPubBit(iv_order.getDrawingCache());
			Intent i = new Intent(this,ZoomImageActivity.class);
			startActivity(i);
			break;
		case R.id.btn_refund:/**退款*/
			// Only waybillId is passed. When RefundActivity finishes, onStart reloads the waybill
			// and shows the refund state.
			Intent intent = new Intent(this,RefundActivity.class);
			Bundle b = new Bundle();
			b.putString("waybillId", waybillId);
			intent.putExtras(b);
			startActivity(intent);
			break;
		case R.id.btn_finished:/**确认完成*/
			finishManifest();
			break;
		case R.id.tv_custom:/***取消运单*/
			// cancelWaybill runs only from the dialog's onComplete callback.
			Helper.showIsOkDialog(this, "确定", "取消", "", "您是否要取消该运单？", new RequestListener() {
				
				@Override
				public void onFail(String error_code) {
					
				}
				
				@Override
				public void onComplete(JSONObject result) {
					cancelWaybill();
				}
			});
			break;
		}
	}
	/**
	 * 运单信息查询
	 */
	private void searchWaybillInfo(){
		try{
			
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("token", SPFUtil.getValue(this, "HappyFreightGood","token", ""));
			jsonObject.put("waybillId", waybillId);
			
			JSONObject root = new JSONObject();
			root.put("searchWaybillInfo", jsonObject);
			
			String parameter = root.toString();
			Helper.postJsonRequest(this, Constant.POST_URL, parameter,
					true, "searchWaybillInfo", new RequestListener() {
				
				@Override
				public void onFail(String error_code) {
					
				}
				
				@Override
				public void onComplete(JSONObject result) {
					try {
						// The payload sits under the same key as the request, and fastjson maps it
						// to Waybill.
						String json = result.getJSONObject("searchWaybillInfo").toString();
						Waybill wyb = JSON.parseObject(json, Waybill.class);
						
						tv_orderId.setText(wyb.getWaybillId());
						tv_date.setText(wyb.getStartDate());
						
						tv_shartAddress.setText(wyb.getStartAddress());
						tv_endAddress.setText(wyb.getEndAddress());
						
						tv_truckType.setText(wyb.getTrucktypeName());
						tv_goodsTypeAndWeight.setText(wyb.getCargotypeName() + "  " + wyb.getCapacity());
						
						tv_truckNum.setText(wyb.getTruckCount()+"辆");
						
						String unit =  wyb.getUnit();
						// The price text depends on the unit. "元/车", or a missing load, gives
						// price plus unit only. Per ton with price 200 and load 30 gives
						// "200元/吨\t30吨/车", and per cubic metre works the same way. Any other unit
						// leaves tv_gold unchanged.
						if("元/车".equals(unit) || wyb.getLoad() == null || "".equals(wyb.getLoad())){
							tv_gold.setText(wyb.getPrice()+unit);
						}else if("元/吨".equals(unit)){
							tv_gold.setText(wyb.getPrice()+unit+"\t"+wyb.getLoad()+"吨/车");
						}else if("元/立方".equals(unit)){
							tv_gold.setText(wyb.getPrice()+unit+"\t"+wyb.getLoad()+"立方/车");
						}
						
						/**运输路线*/
						locationArr = wyb.getRows();
						
						String truckLength = wyb.getTruckLength();
						// A missing length shows "不限" (unlimited); otherwise "米" (metres) is
						// appended.
						if(truckLength == null || "".equals(truckLength)){
							tv_truckLength.setText("不限");
						}else{
							tv_truckLength.setText(wyb.getTruckLength()+"米");
						}
						tv_mileage.setText(PublicMethod.formatMileage(wyb.getPathLength()));
						tv_money.setText(wyb.getAmount() + "元");
						
						
						// The payment-dependent section and the receipt image apply only to
						// delivered or finished waybills.
						if("2".equals(flag) || "3".equals(flag)){
							String payStatus = wyb.getPayStatus();
							
							// payStatus "20" switches to the refund view: the state icon, reason
							// and description are shown and the action buttons are hidden. Reason
							// types "1" and "2" match the codes RefundActivity sends.
							if("20".equals(payStatus)){
								iv_state.setVisibility(View.VISIBLE);
								llyt_reason.setVisibility(View.VISIBLE);
								llyt_btn.setVisibility(View.GONE);
								
								/**1、货损原因，2、其它*/
								String type = wyb.getType();
								if("1".equals(type)){
									tv_reason.setText("货损原因");
								}else if("2".equals(type)){
									tv_reason.setText("其它");
								}
								tv_reason_description.setText(wyb.getCause());
								/**申请退款提示*/
								String becarefulStr = getResources().getString(R.string.transport_text);
								// The amount is put into the transport_text format string, and the
								// result is rendered as HTML.
								String str = String.format(becarefulStr,wyb.getAmount());
								tv_becareful.setText(Html.fromHtml(str));
							}else{
								iv_state.setVisibility(View.GONE);
								llyt_reason.setVisibility(View.GONE);
								// For any other status, the buttons show only for flag "2", since
								// a finished waybill needs no further action.
								if("3".equals(flag)){
									llyt_btn.setVisibility(View.GONE);
								}else{
									llyt_btn.setVisibility(View.VISIBLE);
								}
								
							}
							
							// Loads IMAGE_URL plus receiveImage into iv_order, the view whose
							// bitmap the zoom click captures.
							ImageLoader imageLoader=new ImageLoader(TransportDetailActivity.this,false);
							imageLoader.DisplayImage(Constant.IMAGE_URL+wyb.getReceiveImage(), iv_order);
						}
					} catch (JSONException e) {
						// A missing or malformed payload key is reported in a dialog instead of
						// filling the views.
						Helper.showDialog(TransportDetailActivity.this, e.getMessage().toString(), false);
					}
				}
			});
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * 车主信息查询
	 */
	private void getDriverDetail(){
		try{
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("waybillId", waybillId);
			jsonObject.put("userId", SPFUtil.getValue(this, "HappyFreightGood", "userId", ""));
			
			JSONObject root = new JSONObject();
			root.put("truckpadroneDesc", jsonObject);
			
			String parameter = root.toString();
			Helper.postJsonRequest(this, Constant.POST_URL, parameter,
					true, "truckpadroneDesc", new RequestListener() {
				
				@Override
				public void onFail(String error_code) {
					
				}
				
				@Override
				public void onComplete(JSONObject result) {
					try {
						String json = result.getJSONObject("truckpadroneDesc").toString();
						DriverInfo driverInfo = JSON.parseObject(json, DriverInfo.class);
						
						// The location row and its divider are shown only when the count parses to
						// exactly 1 and hidden for any other number. A null or empty value leaves
						// them as the layout set them.
						if(driverInfo.getAuthenticationTruckCount() != null && !"".equals(driverInfo.getAuthenticationTruckCount())){
							if(Integer.parseInt(driverInfo.getAuthenticationTruckCount()) == 1){
								view.setVisibility(View.VISIBLE);
								llyt_location.setVisibility(View.VISIBLE);
							}else{
								view.setVisibility(View.GONE);
								llyt_location.setVisibility(View.GONE);
							}
						}
						
						// These fields are read later by the call, chat and push handlers, not
						// only displayed.
						name = driverInfo.getName();
						tv_name.setText(name);
						tv_truckType2.setText(driverInfo.getTrucktypeName());
						tv_weight.setText(driverInfo.getCapacity()+"吨");
						phone = driverInfo.getTruckpadroneMobile();
						
						account = driverInfo.getAccount();
						imgPath = driverInfo.getImage();
						
						toUser = driverInfo.getTruckpadroneId();
						
					} catch (JSONException e) {
						Helper.showDialog(TransportDetailActivity.this, e.getMessage().toString(), false);
					}
				}
			});
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 确认完成
	 */
	private void finishManifest(){
		try{
			JSONObject json = new JSONObject();
			json.put("token", SPFUtil.getValue(this, "HappyFreightGood", "token", ""));
			json.put("waybillId", waybillId);
			
			JSONObject json2 = new JSONObject();
			json2.put("finishManifest", json);
			
			String parameter = json2.toString();
			Helper.postJsonRequest(this, Constant.POST_URL, parameter, 
					true, "finishManifest", new RequestListener() {
				
				@Override
				public void onFail(String error_code) {
					
				}
				
				@Override
				public void onComplete(JSONObject result) {
					Helper.showToast(TransportDetailActivity.this, "交易成功!");
					// The button is disabled and marked selected before the screen closes, so a
					// second tap cannot resend the request.
					btn_finished.setClickable(false);
					btn_finished.setSelected(true);
					finish();
				}
			});
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * 取消运单
	 */
	private void cancelWaybill(){
		try{
			JSONObject json = new JSONObject();
			json.put("token", SPFUtil.getValue(this, "HappyFreightGood", "token", ""));
			json.put("waybillId",waybillId);
			
			JSONObject json2 = new JSONObject();
			json2.put("cancelWaybill", json);
			
			String parameter = json2.toString();
			Helper.postJsonRequest(this, Constant.POST_URL, parameter,
					true, "cancelWaybill", new RequestListener() {
				
				@Override
				public void onFail(String error_code) {
					
				}
				
				@Override
				public void onComplete(JSONObject result) {
					// On success the screen closes, and the list that opened it is left to reflect
					// the cancellation.
					Helper.showToast(TransportDetailActivity.this, "运单取消成功");
					btn_finished.setClickable(false);
					finish();
				}
			});
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
}
