/*
 * Settings screen. Each row opens another screen. The logout button clears the stored login flag
 * and closes the tracked activities. The update row asks a server whether a newer version exists.
 * That check runs in a fixed order: checkVersion shows the progress dialog and fetches JSON on a
 * worker thread, then posts the body to versionHandler. On the main thread, the handler closes the
 * dialog, compares the two versions part by part, and either offers the download or marks the
 * shown version as current. newVersion is shared state: the handler writes it just before
 * showDialogVersion reads it.
 */
package com.galrotro.happy_freight_good.activity_my;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrotro.happy_freight_good.R;
import com.galrotro.happy_freight_good.activity_main.MyApp;
import com.galrotro.happy_freight_good.utils.Constant;
import com.galrotro.happy_freight_good.utils.Helper;
import com.galrotro.happy_freight_good.utils.RequestListener;
import com.galrotro.happy_freight_good.utils.SPFUtil;
import com.galrotro.happy_freight_good.utils.Utils;
import com.galrotro.happy_freight_good.view.SAutoBgButton;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置
 */
public class SettingActivity extends Activity implements View.OnClickListener{

	private RelativeLayout rlyt_update,rlyt_feedback,rlyt_use_guide,rlyt_about;
	private LinearLayout llyt_back;
	private TextView tv_title ,tv_version;
	private SAutoBgButton btn_loginOut;
	private ProgressDialog pDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		initView();
	}
	
	private void initView(){
		pDialog=new ProgressDialog(this);
		llyt_back=(LinearLayout)findViewById(R.id.llyt_back);
		llyt_back.setOnClickListener(this);
		tv_title=(TextView)findViewById(R.id.tv_title);
		tv_title.setText("设置");
		tv_version=(TextView)findViewById(R.id.tv_version);
		tv_version.setText("V"+Utils.getVersionName(SettingActivity.this));
		rlyt_update=(RelativeLayout)findViewById(R.id.rlyt_update);
		rlyt_update.setOnClickListener(this);
		rlyt_feedback=(RelativeLayout)findViewById(R.id.rlyt_feedback);
		rlyt_feedback.setOnClickListener(this);
		rlyt_use_guide=(RelativeLayout)findViewById(R.id.rlyt_use_guide);
		rlyt_use_guide.setOnClickListener(this);
		rlyt_about=(RelativeLayout)findViewById(R.id.rlyt_about);
		rlyt_about.setOnClickListener(this);
		btn_loginOut=(SAutoBgButton)findViewById(R.id.btn_loginOut);
		btn_loginOut.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// One listener serves every clickable view, so the switch on view id picks the action; any
		// other id falls to default and does nothing.
		switch (v.getId()) {
		case R.id.llyt_back:
			finish();
			break;
		case R.id.rlyt_update:
			checkVersion();
			break;
		case R.id.rlyt_feedback:
			Intent feedbackIntent = new Intent(SettingActivity.this,FeedbackActivity.class);
			startActivity(feedbackIntent);
			break;
		case R.id.rlyt_use_guide:
			Intent guideIntent = new Intent(SettingActivity.this,UseGuideActivity.class);
			startActivity(guideIntent);
			break;
		case R.id.rlyt_about:
			Intent aboutIntent = new Intent(SettingActivity.this,AboutActivity.class);
			startActivity(aboutIntent);
			break;
		case R.id.btn_loginOut:
			loginOut();
			break;
		default:
			break;
		}
	}
	
	private void loginOut(){
		// All logout work sits in onComplete; onFail is empty, so that path leaves the session
		// untouched.
		Helper.showIsOkDialog(SettingActivity.this, "确认", "取消", "", "确定要退出此账号吗?",new RequestListener() {
			
			@Override
			public void onFail(String result) {
				
			}
			
			@Override
			public void onComplete(JSONObject obj) {
				// The stored flag is cleared and the app's logOut runs before any activity is
				// closed, so the reset is done before this screen goes away.
				SPFUtil.putValue(SettingActivity.this, "HappyFreightGood", "isLogin", "false");
				MyApp.getInstance().logOut();
				// This activity joins the shared list so the loop finishes it too; startActivity
				// still works afterwards because finish only schedules the close.
				MyApp.getInstance().activityList.add(SettingActivity.this);
				for(Activity ac : MyApp.getInstance().activityList){ 
					ac.finish();
				}
				startActivity(new Intent(SettingActivity.this,LoginActivity.class));
			}
		});
	}
	
	/**
	 * Built by a field initializer while the activity is constructed on the main thread, so it
	 * binds to the main looper and handleMessage may touch the dialog and views the worker thread
	 * cannot.
	 */
	Handler versionHandler = new Handler(){

		@Override

		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			
			try {
				// Cancelled first, so the dialog closes whatever the body turns out to be.
				pDialog.cancel();
				// Expects an android object holding version and download_url; text that is not
				// such JSON throws JSONException and ends in the network-error toast.
				JSONObject json = new JSONObject((String) msg.obj);
				PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
				String[] currentParts = info.versionName.split("\\.");
				String[] newParts = json.getJSONObject("android").getString("version").split("\\.");
				newVersion = json.getJSONObject("android").getString("version");
				Uri uri = Uri.parse(json.getJSONObject("android").getString("download_url"));
				// Part by part, the first that differs decides: above 0 when the server's version is newer.
				int newer = 0;
				// Example: installed 1.2.9 against server 1.10 compares 1 with 1, then 10 with 2,
				// so newer > 0 and the update dialog shows; 1.2 against 1.2.0 pads the missing
				// part to 0 and stays equal. Comparing as strings would put 1.10 before 1.9.
				for (int i = 0; newer == 0 && i < Math.max(currentParts.length, newParts.length); i++) {
					newer = Integer.compare(versionPart(newParts, i), versionPart(currentParts, i));
				}
				if(newer > 0){
					showDialogVersion(uri);
				}else{
					tv_version.setText("V"+info.versionName+"(已是最新版本)");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Helper.showToast(SettingActivity.this, getString(R.string.error_network));
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

		}

		};

	/** The number that starts part i of a version name, 0 when it has none: 1.2.0-beta gives 1, 2, 0. */
	private static int versionPart(String[] parts, int i) {
		// An index past the end also counts as 0, which is why 1.2 and 1.2.0 compare equal.
		String digits = i < parts.length ? parts[i].replaceAll("^(\\d*).*$", "$1") : "";
		return digits.isEmpty() ? 0 : Integer.parseInt(digits);
	}
	
	/**
	 * Null until a check has parsed a reply; versionHandler sets it right before calling
	 * showDialogVersion.
	 */
	String newVersion;
	private void showDialogVersion(final Uri uri){
		Helper.showIsOkDialog(SettingActivity.this, "立即更新", "暂不更新", "", "更新V"+newVersion+"版本",new RequestListener() {
			
			@Override
			public void onFail(String result) {
				
			}
			
			@Override
			public void onComplete(JSONObject obj) {
				Intent intent = new Intent();        
			    // A VIEW intent on download_url lets whichever app handles that URI open it; this
			    // activity downloads nothing itself.
			    intent.setAction("android.intent.action.VIEW");    
			    intent.setData(uri);
			    startActivity(intent);
			}
		});
	}
	
	/**
	 * 检查更新版本
	 */
	public void checkVersion() {
		ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE); 
		// 获取代表联网状态的NetWorkInfo对象 
		cm.getActiveNetworkInfo();
			pDialog.show();
			// Android forbids network I/O on the main thread, so the fetch runs here and reports
			// back only through versionHandler; both the success and the exception path send a
			// message, which lets the handler cancel the dialog shown above.
			new Thread() {

			    public void run() {

			      try {
			        String content = "";

			        System.out.println("链接:" + Constant.CHECK_VERSION);

			        URL url = new URL(Constant.CHECK_VERSION);

			        HttpURLConnection conn = (HttpURLConnection) url.openConnection();

			        conn.setRequestMethod("GET");

			        conn.setConnectTimeout(30000);

			        conn.setReadTimeout(30000);

			        InputStream in = conn.getInputStream();

			        BufferedReader br = new BufferedReader(new InputStreamReader(in));


			        String line = null;

			        // readLine drops line breaks, so the lines are joined without them; the JSON
			        // parse does not need them.
			        while ((line = br.readLine()) != null) {

			          content += line;

			        }

			        br.close();

			        conn.disconnect();

			        Message m = new Message();

			        m.obj = content;

			        versionHandler.sendMessage(m);

			        System.out.println("数据：：："+"=" + content);
			      } catch (Exception e) {

			        e.printStackTrace();

			        // No answer: the handler closes the dialog and says so.
			        versionHandler.sendMessage(versionHandler.obtainMessage(0, ""));
			      }

			    }

			    }.start();
	}
}
