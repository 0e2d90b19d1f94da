/*
 * Collects the details a new account still needs after registration: a nickname or company name,
 * an optional referral code, an ID number and an uploaded ID or licence photo. The camera icon
 * opens PictureDialog, and the chosen bitmap is previewed and uploaded through UpLoadPicture. The
 * server's returned path is kept in cardImage. Commit validates the fields in order, posts them
 * under "registerUserInfo", and on success marks the user logged in, opens MainActivity and
 * finishes every activity in MyApp's shared activityList. The screen expects a "user_phone" extra
 * in its launching intent.
 */
package com.galrotro.happy_freight_good.activity_my;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.galrotro.happy_freight_good.R;
import com.galrotro.happy_freight_good.activity_main.MainActivity;
import com.galrotro.happy_freight_good.activity_main.MyApp;
import com.galrotro.happy_freight_good.entity.UploadImage;
import com.galrotro.happy_freight_good.utils.Constant;
import com.galrotro.happy_freight_good.utils.Helper;
import com.galrotro.happy_freight_good.utils.RequestListener;
import com.galrotro.happy_freight_good.utils.SPFUtil;
import com.galrotro.happy_freight_good.utils.UpLoadPicture;
import com.galrotro.happy_freight_good.view.PictureDialog;
import com.galrotro.happy_freight_good.view.RoundAngleImageView;
import com.galrotro.happy_freight_good.view.SAutoBgButton;

import org.json.JSONException;
import org.json.JSONObject;

public class PerfectInformationActivity extends Activity implements View.OnClickListener {

	private LinearLayout llyt_back;
	private TextView tv_title;
	private EditText et_name;
	private EditText et_RCode;
	private EditText et_id;
	private RoundAngleImageView iv_idphoto;
	private ImageView iv_camera;
	private SAutoBgButton btn_commit;
	private UpLoadPicture upLoadPicture;
	private PictureDialog mPictureDialog;
	private ProgressDialog mProgressDialog;
	/**
	 * Stays empty until an upload succeeds, and commit is refused while it is empty; it holds the
	 * server's image path, not the local file path.
	 */
	private String cardImage = "";
	/**
	 * The registering phone number, used only to stop users entering themselves as referrer.
	 */
	private String user_phone = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_perfect_information_activity);

		initView();
	}

	private void initView() {
		// getExtras() returns null when the intent carries no extras, so this screen must be
		// started with a bundle holding "user_phone", as RegisteredActivity does.
		user_phone = getIntent().getExtras().getString("user_phone");
		mProgressDialog = new ProgressDialog(this);
		// Joining the shared list lets the success path finish this whole chain of screens at
		// once; onDestroy removes the entry again.
		MyApp.getInstance().activityList.add(PerfectInformationActivity.this);
		llyt_back = (LinearLayout) findViewById(R.id.llyt_back);
		llyt_back.setOnClickListener(this);

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("完善信息");

		et_name = (EditText) findViewById(R.id.et_name);
		et_RCode = (EditText) findViewById(R.id.et_RCode);
		et_id = (EditText) findViewById(R.id.et_id);
		iv_idphoto = (RoundAngleImageView) findViewById(R.id.iv_idphoto);
		iv_camera = (ImageView) findViewById(R.id.iv_camera);
		iv_camera.setOnClickListener(this);
		btn_commit = (SAutoBgButton) findViewById(R.id.btn_commit);
		btn_commit.setOnClickListener(this);

		upLoadPicture = new UpLoadPicture(this);
		mPictureDialog = new PictureDialog(this);
		// The dialog needs the activity to launch its pickers; their results return through
		// onActivityResult below.
		mPictureDialog.setActivity(this);
	}

	/**
	 * 打开选取图片对话框
	 */
	private void showPictureDialog() {
		mPictureDialog.setListener(new PictureDialog.ReturnBitmapPath() {

			@Override
			public void returnBitmapPath(String path, final Bitmap bitmap) {

				// Each pick replaces the dialog created in initView with a new visible one, which
				// a touch outside can cancel.
				mProgressDialog = ProgressDialog.show(PerfectInformationActivity.this, "", "");
				mProgressDialog.setCanceledOnTouchOutside(true);
				// The preview appears before the upload finishes, so after a failed upload the
				// image is shown but cardImage keeps its previous value.
				iv_idphoto.setImageBitmap(bitmap);

				upLoadPicture.upLoadImage(new RequestListener() {

					@Override
					public void onComplete(JSONObject result) {
						try {
							// The response must wrap the image under "uploadImage"; fastjson maps
							// it to UploadImage, whose image path becomes cardImage.
							JSONObject json = result.getJSONObject("uploadImage");
							UploadImage image = JSON.parseObject(json.toString(), UploadImage.class);

							cardImage = image.getImagePath();
							mProgressDialog.dismiss();
						} catch (JSONException e) {
							mProgressDialog.dismiss();
							Helper.showDialog(PerfectInformationActivity.this, e.getMessage().toString(), false);
						}
					}

					@Override
					public void onFail(String code) {
						mProgressDialog.dismiss();
					}
				});

			}
		});

		mPictureDialog.show();

	}

	/**
	 * 回调
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Without this forwarding, the picture dialog would never receive the camera or gallery
		// result.
		mPictureDialog.setActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llyt_back:
			finish();
			break;
		case R.id.btn_commit:
			perfectInformation();
			break;
		case R.id.iv_camera:
			showPictureDialog();
			break;
		default:
			break;
		}
	}

	private void perfectInformation() {
		try {
			// Checks run in a fixed order: name, referral code, ID number present, ID number
			// format, then photo. The first failure shows a toast, focuses the field where there
			// is one, and returns.
			String name = et_name.getText().toString().trim();
			if (name == null || "".equals(name)) {
				Helper.showToast(PerfectInformationActivity.this, "请输入昵称/公司名");
				et_name.requestFocus();
				return;
			}
			String rCode = et_RCode.getText().toString().trim();
			// The referral code is optional: an empty code passes and is sent as "". The only
			// rejected value is one equal to the user's own phone.
			if (rCode != null && !"".equals(rCode)) {
				if (user_phone.equals(rCode)) {
					Helper.showToast(PerfectInformationActivity.this, "不能推荐自己");
					et_RCode.requestFocus();
					return;
				}
			}
			String cardNum = et_id.getText().toString().trim();
			if (cardNum == null || "".equals(cardNum)) {
				Helper.showToast(PerfectInformationActivity.this, "请输入身份证号");
				et_id.requestFocus();
				return;
			}

			if (!Helper.personIdValidation(cardNum)) {
				Helper.showToast(PerfectInformationActivity.this, "身份证号错误");
				et_id.requestFocus();
				return;
			}

			if (cardImage == null || "".equals(cardImage)) {
				Helper.showToast(PerfectInformationActivity.this, "请上传身份证或营业执照");
				return;
			}

			JSONObject jsonObject = new JSONObject();
			// userId comes from preferences written by the login in RegisteredActivity, and falls
			// back to "" if nothing is stored yet.
			jsonObject.put("userId", SPFUtil.getValue(PerfectInformationActivity.this, "HappyFreightGood", "userId", ""));
			jsonObject.put("nickName", name);
			jsonObject.put("refCode", rCode);
			jsonObject.put("cardNum", cardNum);
			jsonObject.put("cardImage", cardImage);

			JSONObject jsonObject2 = new JSONObject();
			jsonObject2.put("registerUserInfo", jsonObject);

			// 所有参数组合成json
			String parameter = jsonObject2.toString();

			// The body looks like
			// {"registerUserInfo":{"userId":…,"nickName":…,"refCode":…,"cardNum":…,"cardImage":…}},
			// and the same key is passed as the request's method name.
			Helper.postJsonRequest(PerfectInformationActivity.this, Constant.POST_URL, parameter, true,
					"registerUserInfo", new RequestListener() {

						@Override
						public void onComplete(JSONObject result) {
							Helper.showToast(PerfectInformationActivity.this, "信息提交成功");
							SPFUtil.putValue(PerfectInformationActivity.this, "HappyFreightGood", "isLogin", "true");
							startActivity(new Intent(PerfectInformationActivity.this, MainActivity.class));
							// This finishes every tracked activity, this one included, so Back
							// from MainActivity does not lead back into the registration screens.
							for (Activity act : MyApp.getInstance().activityList) {
								act.finish();
							}
						}

						@Override
						public void onFail(String code) {
						}
					});
		} catch (Exception e) {
			// Any exception while building or sending the request is only printed; the user sees
			// nothing.
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApp.getInstance().activityList.remove(this);
		mPictureDialog.deletePicture();
	}
}
