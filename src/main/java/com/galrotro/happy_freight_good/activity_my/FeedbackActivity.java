/*
 * Collects free-text feedback and posts it as an addFeedback request together with the stored
 * token and userId. The back row closes the screen, while the submit button checks the text, sends
 * it and reports the server's rsp_code in a toast.
 */
package com.galrotro.happy_freight_good.activity_my;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrotro.happy_freight_good.R;
import com.galrotro.happy_freight_good.utils.Constant;
import com.galrotro.happy_freight_good.utils.Helper;
import com.galrotro.happy_freight_good.utils.RequestListener;
import com.galrotro.happy_freight_good.utils.SPFUtil;
import com.galrotro.happy_freight_good.view.SAutoBgButton;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends Activity implements View.OnClickListener{
	private LinearLayout llyt_back;
	private TextView tv_title;
	private EditText et_content;	//意见反馈
	private SAutoBgButton btn_submit; // 提交

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		initView();
	}
	private void initView() {
		llyt_back = (LinearLayout)findViewById(R.id.llyt_back);
		llyt_back.setOnClickListener(this);
		tv_title = (TextView)findViewById(R.id.tv_title);
		tv_title.setText("意见反馈");
		
		et_content = (EditText)findViewById(R.id.et_content);
		btn_submit = (SAutoBgButton)findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llyt_back:
			finish();
			break;
		case R.id.btn_submit:
			RequestFeedback();
			break;
		}
		
	}
	private void RequestFeedback() {
		// When nothing is stored, token and userId fall back to an empty string and are still sent
		// that way.
		String token = SPFUtil.getValue(this, "HappyFreightGood", "token", "");
		String userId = SPFUtil.getValue(this, "HappyFreightGood", "userId", "");
		String content = et_content.getText().toString();
		// Only a completely empty field is rejected; nothing trims the text, so a field of spaces
		// alone passes and is sent.
		if(content.equals("")){
			Helper.showToast(this, "请输入反馈意见");
		}else{
			// 反馈内容需转义，避免引号等字符破坏JSON
			String Parameter = "{\"addFeedback\":"
					+ "{\"token\":\"" + token + "\","
					+ "\"userId\":\"" + userId + "\","
					+ "\"content\":" + JSONObject.quote(content)
					+ "}" + "}";
			// The reply is read under the same addFeedback key: rsp_code "1" gives the success
			// toast and any other value gives the failure toast. A reply lacking either key only
			// prints the JSONException, with no toast.
			Helper.postJsonRequest(this, Constant.POST_URL, Parameter, true,
					"addFeedback", new RequestListener() {

						@Override
						public void onComplete(JSONObject result) {
							try {
								String rsp_code = result.getJSONObject("addFeedback")
										.getString("rsp_code");
								if (rsp_code.equals("1")) {
									Helper.showToast(FeedbackActivity.this, "提交成功");
								} else {
									Helper.showToast(FeedbackActivity.this, "提交失败");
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
}
