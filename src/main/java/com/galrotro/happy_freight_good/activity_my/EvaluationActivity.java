/*
 * Sends a star rating and an optional text review for one waybill. The waybill id comes from the
 * "waybillId" extra and is shown at the top. Submit posts the score and text only if at least one
 * star is set, then closes the screen on success.
 */
package com.galrotro.happy_freight_good.activity_my;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.galrotro.happy_freight_good.R;
import com.galrotro.happy_freight_good.utils.Constant;
import com.galrotro.happy_freight_good.utils.Helper;
import com.galrotro.happy_freight_good.utils.RequestListener;
import com.galrotro.happy_freight_good.utils.SPFUtil;
import com.galrotro.happy_freight_good.view.SAutoBgButton;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评价：给运单的车主打 1-5 星并填写评价内容（extra "waybillId"）。
 */
public class EvaluationActivity extends Activity implements View.OnClickListener {

	private TextView tv_title;
	private TextView tv_waybillId;
	private RatingBar rb_score;
	private EditText et_content;
	private SAutoBgButton btn_submit;

	/**
	 * Overwritten by the extra when the Intent has extras. Bundle.getString returns null if the
	 * key is missing.
	 */
	private String waybillId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_evaluation);
		initView();
	}

	private void initView() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			waybillId = bundle.getString("waybillId");
		}
		Helper.setButtonBackEvent(this, findViewById(R.id.llyt_back));
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("评价");

		tv_waybillId = (TextView) findViewById(R.id.tv_waybillId);
		tv_waybillId.setText(waybillId);
		rb_score = (RatingBar) findViewById(R.id.rb_score);
		et_content = (EditText) findViewById(R.id.et_content);
		btn_submit = (SAutoBgButton) findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_submit) {
			addEvaluation();
		}
	}

	private void addEvaluation() {
		// The rating is cut down to a whole number, so 3.5 stars becomes 3 and 0.5 becomes 0. A
		// result of 0 is rejected by the check below.
		int score = (int) rb_score.getRating();
		if (score < 1) {
			Helper.showToast(this, "请为车主评分");
			return;
		}
		try {
			JSONObject data = new JSONObject();
			data.put("token", SPFUtil.getValue(this, "HappyFreightGood", "token", ""));
			data.put("userId", SPFUtil.getValue(this, "HappyFreightGood", "userId", ""));
			data.put("waybillId", waybillId);
			// The score is sent as a string, e.g. "4".
			data.put("score", String.valueOf(score));
			// The text is trimmed and may be empty. Only the star score is required.
			data.put("content", et_content.getText().toString().trim());

			JSONObject root = new JSONObject();
			root.put("addEvaluation", data);

			Helper.postJsonRequest(this, Constant.POST_URL, root.toString(), true, "addEvaluation",
					new RequestListener() {

						@Override
						public void onComplete(JSONObject result) {
							// The screen closes only on success. A failure code leaves it open
							// with the input intact.
							Helper.showToast(EvaluationActivity.this, "评价成功");
							finish();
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
