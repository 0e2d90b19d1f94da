/*
 * Shows and edits the signed-in user's profile. On create it reads the token and userId from
 * preferences, posts a searchUserCenterInfo request, fills the form, and keeps a snapshot of each
 * loaded value in the old_ fields. Tapping the avatar or the ID image opens a PictureDialog: the
 * returned picture is shown at once and uploaded, and the image name the server sends back
 * replaces image or cardImage. Save reads the form in Judge, checks each value and that something
 * differs from the snapshot, then posts updateUserInfo with the current image names. Picture
 * results reach the dialog only because onActivityResult forwards them.
 */
package com.galrotro.happy_freight_good.activity_my;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.galrotro.happy_freight_good.R;
import com.galrotro.happy_freight_good.entity.User;
import com.galrotro.happy_freight_good.utils.Constant;
import com.galrotro.happy_freight_good.utils.Helper;
import com.galrotro.happy_freight_good.utils.ImageLoader;
import com.galrotro.happy_freight_good.utils.RequestListener;
import com.galrotro.happy_freight_good.utils.SPFUtil;
import com.galrotro.happy_freight_good.utils.UpLoadPicture;
import com.galrotro.happy_freight_good.view.PictureDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息
 *
 */

public class MyInfoActivity extends Activity implements View.OnClickListener {
	private LinearLayout llyt_back;
	private TextView tv_title, tv_custom;
	private EditText et_phoneNum, et_name, et_id, et_company;
	private TextView tv_auth;
	private ImageView iv_head, iv_idOrBusinessLicense;
	/**
	 * Replaced by a newly shown dialog on every picture pick, and dismissed when that upload
	 * finishes or fails.
	 */
	private ProgressDialog mProgressDialog;

	private ImageLoader mImageLoader;
	private PictureDialog mPictureDialog;
	private UpLoadPicture mUpLoadPicture;

	private String token, userId;

	/**
	 * Local paths of the last picked avatar and ID pictures; each is filled with the server name
	 * if it is still empty when a picture is picked.
	 */
	private String localImagePath = "";
	private String localCardImagePath = "";

	/**
	 * Snapshot of the values loaded in RequestUserInfo; isChangeInfo compares the form against
	 * these to refuse a save when nothing changed.
	 */
	private String old_phone = "";
	private String old_name = "";
	private String old_company = "";
	private String old_id = "";
	private String old_head_url = "";
	private String old_id_url = "";
	/**
	 * Auth status from the server; it stays empty until the profile loads, so until then the
	 * ID-image confirmation in onClick is skipped.
	 */
	private String status = "";

	/**
	 * Values sent by RequestSaveInfo: Judge refreshes the four text values from the form, while
	 * image and cardImage hold server image names set by the profile load or by an upload.
	 */
	private String cardNum, mobile, name, nickName, image, cardImage;

	/**
	 * Counts focus changes on the ID field so that the warning appears only on the first one.
	 */
	private int count;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_info);
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Lets the picture dialog run its deletePicture clean-up when the screen closes.
		mPictureDialog.deletePicture();
	}

	private void initView() {
		mProgressDialog = new ProgressDialog(MyInfoActivity.this);
		llyt_back = (LinearLayout) findViewById(R.id.llyt_back);
		llyt_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("个人中心");
		tv_custom = (TextView) findViewById(R.id.tv_custom);
		tv_custom.setVisibility(View.VISIBLE);
		tv_custom.setText("保存");
		tv_custom.setOnClickListener(this);

		et_phoneNum = (EditText) findViewById(R.id.et_phoneNum);
		et_name = (EditText) findViewById(R.id.et_name);
		et_company = (EditText) findViewById(R.id.et_company);
		tv_auth = (TextView) findViewById(R.id.tv_auth);
		iv_head = (ImageView) findViewById(R.id.iv_head);
		iv_head.setOnClickListener(this);
		iv_idOrBusinessLicense = (ImageView) findViewById(R.id.iv_idOrBusinessLicense);
		iv_idOrBusinessLicense.setOnClickListener(this);
		et_id = (EditText) findViewById(R.id.et_id);

		count = 0;

		// setActivity ties the dialog to this activity; results reach it through onActivityResult.
		mPictureDialog = new PictureDialog(this);
		mPictureDialog.setActivity(this);
		mImageLoader = new ImageLoader(this, false);
		mUpLoadPicture = new UpLoadPicture(this);

		// Both default to empty when nothing is stored; they go into every request body built
		// below.
		token = SPFUtil.getValue(this, "HappyFreightGood", "token", "");
		userId = SPFUtil.getValue(this, "HappyFreightGood", "userId", "");

		// The request is asynchronous, so its reply fills the form some time after initView
		// returns.
		RequestUserInfo();

		et_id.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Only the first focus change (count 0), whether gaining or losing focus, shows
				// the warning; both dialog callbacks are empty, so it informs and never blocks
				// editing.
				if (count == 0) {
					Helper.showIsOkDialog(MyInfoActivity.this, "确定", "取消", "",
							"修改身份证号码需要重新审核，请谨慎修改",
							new RequestListener() {
								
								@Override
								public void onFail(String rsp_msg) {
									
								}
								
								@Override
								public void onComplete(JSONObject response) {
									
								}
							});
				}
				count ++;
			}
		});
	}

	/**
	 * Sets a fresh listener on each call so the returned picture is routed by this call's flag,
	 * then shows the dialog.
	 */
	private void showPictureDialog(final int flag) {// flag=1:头像 2:身份证

		mPictureDialog.setListener(new PictureDialog.ReturnBitmapPath() {

			@Override
			public void returnBitmapPath(String path, Bitmap bitmap) {
				mProgressDialog = ProgressDialog.show(MyInfoActivity.this, "",
						"");
				mProgressDialog.setCanceledOnTouchOutside(true);
				// Fills any empty local path with the current server name before the picked path
				// overwrites one of them.
				if (localImagePath == null || localImagePath.equals("")) {
					localImagePath = image;
				}
				if (localCardImagePath == null || localCardImagePath.equals("")) {
					localCardImagePath = cardImage;
				}
				if (flag == 1) {
					localImagePath = path;
					iv_head.setImageBitmap(bitmap);
					// The preview is shown first, then the upload starts; the progress dialog
					// stays until UPImg's callback dismisses it.
					UPImg(flag, localImagePath);
				} else {
					localCardImagePath = path;
					iv_idOrBusinessLicense.setImageBitmap(bitmap);
					UPImg(flag, localCardImagePath);
				}
			}
		});

		mPictureDialog.show();
	}

	/**
	 * 上传图片至服务器
	 * 
	 * @param flag
	 * @param pathName
	 */
	private void UPImg(final int flag, String pathName) {
		// Only imagePath inside uploadImage is read. On success the name replaces image (flag 1)
		// or cardImage (any other flag), and each of the three exits dismisses the progress
		// dialog.
		mUpLoadPicture.upLoadImage(new RequestListener() {

			@Override
			public void onFail(String rsp_msg) {
				mProgressDialog.dismiss();
			}

			@Override
			public void onComplete(JSONObject response) {
				String imgName = null;
				try {
					imgName = response.getJSONObject("uploadImage")
							.getString("imagePath");
				} catch (JSONException e) {
					mProgressDialog.dismiss();
					e.printStackTrace();
					// No image name came back: the stored one is kept.
					return;
				}
				if (flag == 1) {
					Log.d("请求返回的服务器头像图片名", imgName);
					image = imgName;
				} else {
					Log.d("请求返回的服务器身份证图片名", imgName);
					cardImage = imgName;
				}
				mProgressDialog.dismiss();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result goes to the picture dialog, whatever its request code.
		mPictureDialog.setActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llyt_back:
			finish();
			break;
		case R.id.iv_head:
			showPictureDialog(1);
			break;
		case R.id.iv_idOrBusinessLicense:
			// Status 1 means verified. A new picture then needs review again, so the confirmation
			// must be accepted (onComplete) before the picker opens.
			if (status.equals("1")) {
				Helper.showIsOkDialog(MyInfoActivity.this, "确定", "取消", "",
						"提交新图片需要重新审核，请谨慎提交",
						new RequestListener() {

							@Override
							public void onFail(String rsp_msg) {
								
							}

							@Override
							public void onComplete(JSONObject response) {
								showPictureDialog(2);
							}
						});
			} else {
				showPictureDialog(2);
			}
			break;
		case R.id.tv_custom:
			RequestSaveInfo();
			break;
		default:
			break;
		}
	}

	/**
	 * 请求用户信息
	 */
	private void RequestUserInfo() {
		// The reply is read from the object under the same key, searchUserCenterInfo.
		String searchUserCenterInfo = "{\"searchUserCenterInfo\":{\"token\":\""
				+ token + "\",\"userId\":\"" + userId + "\"}}";
		Helper.postJsonRequest(this, Constant.POST_URL, searchUserCenterInfo,
				true, "searchUserCenterInfo", new RequestListener() {

					// On failure nothing changes: the form stays empty and status stays empty.
					@Override
					public void onFail(String rsp_msg) {

					}

					@Override
					public void onComplete(JSONObject response) {
						try {
							String responseString = response.getJSONObject(
									"searchUserCenterInfo").toString();
							User user = JSON.parseObject(responseString,
									User.class);

							// Each value is shown and also copied into its old_ snapshot for
							// isChangeInfo.
							et_phoneNum.setText(user.getMobile());
							old_phone = user.getMobile();
							// Places the cursor at the end of the phone text.
							CharSequence text = et_phoneNum.getText();
							if (text instanceof Spannable) {
								Spannable spanText = (Spannable) text;
								Selection.setSelection(spanText, text.length());
							}
							cardNum = user.getCardNum();
							et_name.setText(user.getName());
							old_name = user.getName();
							et_company.setText(user.getNickName());
							old_company = user.getNickName();
							et_id.setText(user.getCardNum());
							old_id = user.getCardNum();

							status = user.getStatus();
							// Status 1 shows verified on red, 0 shows unverified on grey, and any
							// other value shows failed on grey.
							if (user.getStatus().equals("1")) {
								tv_auth.setText("已认证");
								tv_auth.setBackgroundColor(Color
										.parseColor("#ff0000"));
							} else if (user.getStatus().equals("0")) {
								tv_auth.setText("未认证");
								tv_auth.setBackgroundColor(Color
										.parseColor("#c6c6c6"));
							} else {
								tv_auth.setText("认证失败");
								tv_auth.setBackgroundColor(Color
										.parseColor("#c6c6c6"));
							}
							// Image URLs are Constant.IMAGE_URL plus the stored name; the bare
							// name is kept in image and cardImage for the save request.
							mImageLoader.DisplayImage(Constant.IMAGE_URL
									+ user.getImage(), iv_head);
							old_head_url = user.getImage();
							mImageLoader.DisplayImage(Constant.IMAGE_URL
									+ user.getCardImage(),
									iv_idOrBusinessLicense);
							old_id_url = user.getCardImage();
							image = user.getImage();
							cardImage = user.getCardImage();

							// The avatar name is also stored in preferences under userAvatar.
							SPFUtil.putValue(MyInfoActivity.this,
									"HappyFreightGood", "userAvatar",
									user.getImage());
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * 保存个人信息
	 */
	private void RequestSaveInfo() {
		// Judge also refreshes mobile, name, nickName and cardNum from the form, so it must run
		// before the body is built.
		if (Judge()) {
			// Only the four typed values pass through escapeJson; for example, a name He said "hi"
			// is sent as He said \"hi\".
			String saveInfo = "{\"updateUserInfo\":{\"userId\":\"" + userId
					+ "\",\"token\":\"" + token + "\",\"mobile\":\"" + escapeJson(mobile)
					+ "\",\"name\":\"" + escapeJson(name) + "\",\"nickName\":\"" + escapeJson(nickName)
					+ "\",\"cardNum\":\"" + escapeJson(cardNum) + "\",\"image\":\"" + image
					+ "\",\"cardImage\":\"" + cardImage + "\"}}";
			Helper.postJsonRequest(this, Constant.POST_URL, saveInfo, true,
					"updateUserInfo", new RequestListener() {

						@Override
						public void onFail(String rsp_msg) {

						}

						@Override
						public void onComplete(JSONObject response) {
							try {
								String responseString = response
										.getJSONObject("updateUserInfo")
										.getString("rsp_code");
								// rsp_code 1 means success, after which auth in preferences is set
								// to 0; any other code shows a failure toast.
								if (responseString.equals("1")) {//成功
									Helper.showToast(MyInfoActivity.this, "保存成功");
									SPFUtil.putValue(MyInfoActivity.this,
											"HappyFreightGood", "auth", "0");
								} else {
									Helper.showToast(MyInfoActivity.this, "保存失败");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		}
	}

	/**
	 * 转义用户输入，使其能安全放入JSON字符串中
	 */
	private static String escapeJson(String value) {
		// Null passes through unchanged.
		if (value == null) {
			return null;
		}
		// Backslashes must be doubled first; in the reverse order, the backslash added before a
		// quote would be doubled too. For example, a"b\ becomes a"b\\ and then a\"b\\.
		return value.replace("\\", "\\\\").replace("\"", "\\\"");
	}

	/**
	 * 判断输入的信息是否满足
	 * 
	 * @return
	 */
	private boolean Judge() {
		// Reads the form into the fields that RequestSaveInfo sends, then runs the checks in
		// order; the first check that fails shows its toast and the method returns false.
		mobile = et_phoneNum.getText().toString();
		name = et_name.getText().toString();
		nickName = et_company.getText().toString();
		cardNum = et_id.getText().toString();
		if (mobile.equals("") || mobile == null) {
			Helper.showToast(this, "手机号不能为空");
		} else if (!Helper.isMobileNO(mobile)) {
			Helper.showToast(this, "请输入有效的手机号码");
		} else if (name.equals("") || name == null) {
			Helper.showToast(this, "姓名不能为空");
		} else if (nickName.equals("") || nickName == null) {
			Helper.showToast(this, "公司名称不能为空");
		} else if (!Helper.isLegalCharacter(nickName)) {
			Helper.showToast(this, "公司名称不能含有非法字符");
		} else if (cardNum == null || "".equals(cardNum)) {
			Helper.showToast(this, "请输入身份证号码");
		} else if (!Helper.personIdValidation(cardNum)) {
			Helper.showToast(this, "请输入有效的身份证号码");
		} else if (image == null || image.equals("")) {
			Helper.showToast(this, "请上传头像");
		} else if (cardImage == null || cardImage.equals("")) {
			Helper.showToast(this, "请上传营业执照");
		} else if (!isChangeInfo(mobile, name, nickName, cardNum, image,
				cardImage)) {
			Helper.showToast(this, "个人信息未做更改，请修改后再保存");
		} else {
			return true;
		}
		return false;
	}

	/**
	 * 判断信息是否改变
	 * 
	 * @return
	 */
	private boolean isChangeInfo(String new_phone, String new_name,
			String new_company, String new_id, String new_head_url,
			String new_id_url) {
		// The new values are never null (Judge has checked them); an old one is null where the
		// profile had no value.
		if (!new_phone.equals(old_phone) || !new_name.equals(old_name)
				|| !new_company.equals(old_company) || !new_id.equals(old_id)
				|| !new_head_url.equals(old_head_url)
				|| !new_id_url.equals(old_id_url)) {
			// Reached when any one of the six values differs; for example, after only a new avatar
			// upload, image no longer equals old_head_url.
			return true;
		} else {
			return false;
		}
	}

}
