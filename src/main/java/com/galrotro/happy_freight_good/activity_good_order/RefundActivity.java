/*
 * Lets the user ask for a refund on one waybill: they pick a reason, either the cargo image (type
 * "1") or the other image (type "2"), and type a description. On submit, the token and userId from
 * shared preferences, the waybillId from the launching intent, the description and the type are
 * posted as JSON. The reason listener and the submit path share curId and type. Only a completed
 * request shows a toast and closes the screen.
 */
package com.galrotro.happy_freight_good.activity_good_order;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrotro.happy_freight_good.R;
import com.galrotro.happy_freight_good.utils.Constant;
import com.galrotro.happy_freight_good.utils.Helper;
import com.galrotro.happy_freight_good.utils.RequestListener;
import com.galrotro.happy_freight_good.utils.SPFUtil;
import com.galrotro.happy_freight_good.view.SAutoBgButton;

import org.json.JSONObject;

public class RefundActivity extends Activity implements View.OnClickListener{
	private LinearLayout llyt_back;// 左键返回
	private TextView tv_title;// 标题文本
	
	private ImageView iv_cargo;
	private ImageView iv_other;
	private EditText et_reason_description;
	private SAutoBgButton btn_submit;
	/**
	 * Holds the id of the selected reason image. It starts at iv_cargo to match the default type
	 * "1" and the selection set in initView.
	 */
	private int curId = R.id.iv_cargo;
	
	private String waybillId = "";
	/**
	 * The reason code sent as "type". reasonClick keeps it in step with curId: "1" for iv_cargo,
	 * "2" for iv_other.
	 */
	private String type = "1";
	/**申请退款原因*/
	View.OnClickListener reasonClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Tapping the option that is already selected does nothing, so the two images act as a
			// pair of radio buttons. For example, tapping iv_other while curId is iv_cargo swaps
			// both selected states and sets type to "2".
			if(v.getId() != curId){
				switch (v.getId()) {
				case R.id.iv_cargo:
					iv_cargo.setSelected(true);
					iv_other.setSelected(false);
					type = "1";
					break;
				case R.id.iv_other:
					iv_cargo.setSelected(false);
					iv_other.setSelected(true);
					type = "2";
					break;
				}
				curId = v.getId();
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_refund);
		initView();
	}
	/** 初始化控件 */
	private void initView(){
		Bundle bundle = this.getIntent().getExtras();
		if(bundle != null){
			// Without extras the field keeps its empty default, and that value is what gets
			// posted.
			waybillId = bundle.getString("waybillId");
		}
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("申请退款");
		llyt_back = (LinearLayout) findViewById(R.id.llyt_back);
		llyt_back.setOnClickListener(this);
		
		iv_cargo = (ImageView) findViewById(R.id.iv_cargo);
		// Preselects the cargo reason so the screen agrees with the curId and type defaults.
		iv_cargo.setSelected(true);
		iv_cargo.setOnClickListener(reasonClick);
		
		iv_other = (ImageView) findViewById(R.id.iv_other);
		iv_other.setOnClickListener(reasonClick);
		
		et_reason_description = (EditText) findViewById(R.id.et_reason_description);
		
		btn_submit = (SAutoBgButton) findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llyt_back:
			finish();
			break;
		case R.id.btn_submit:	/**申请退款*/
			applyForRefund();
			break;
		}
	}
	/**
	 * 申请退款
	 */
	private void applyForRefund(){
		try{
			String cause = et_reason_description.getText().toString().trim();
			// The text is trimmed first, so input made only of spaces counts as empty and shows
			// the prompt instead of sending a request.
			if(cause != null && !"".equals(cause)){
				
				
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("token", SPFUtil.getValue(this, "HappyFreightGood","token", ""));
				jsonObject.put("userId", SPFUtil.getValue(this, "HappyFreightGood", "userId", ""));
				jsonObject.put("waybillId", waybillId);
				jsonObject.put("cause", cause);
				jsonObject.put("type", type);
				
				// The fields are nested under the action name "applyForRefund", the same string
				// passed as the request tag below.
				JSONObject root = new JSONObject();
				root.put("applyForRefund", jsonObject);
				String parameter = root.toString();
				
				// Only onComplete reports success and finishes; onFail leaves the screen open with
				// the entered text.
				Helper.postJsonRequest(this, Constant.POST_URL, parameter,
						true, "applyForRefund", new RequestListener() {

					@Override
					public void onFail(String error_code) {
						
					}
					
					@Override
					public void onComplete(JSONObject result) {
						Helper.showToast(RefundActivity.this, "申请退款成功");
						finish();
					}
				});
			}else{
				Helper.showToast(this, "请输入退款详细原因");
			}
		}catch(Exception e){
			// A failure while building the JSON is only printed, and no request is sent.
			e.printStackTrace();
		}
	}

	
	
	
}
