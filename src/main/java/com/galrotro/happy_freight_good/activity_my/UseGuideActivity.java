/*
 * Usage-guide screen: a scrolling page of content sections, with clickable catalog entries that
 * jump to them. A click picks the matching section and hands it to setScroll. setScroll posts a
 * smooth scroll whose target comes from the section's position on screen and a 70 dp offset.
 * tv_catlog_1 and tv_catlog_2 are extra shortcuts into sections 1 and 7.
 */
package com.galrotro.happy_freight_good.activity_my;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galrotro.happy_freight_good.R;

/**
 * 使用指南
 */
public class UseGuideActivity extends Activity implements View.OnClickListener{

	private TextView tv_title;
	private TextView catLog1,catLog2,catLog3,catLog4,catLog5,catLog6,catLog7,catLog8,tv_catlog_1,tv_catlog_2;
	private TextView content1,content2,content3,content4,content5,content6,content7,content8;
	private LinearLayout llyt_back;
	private ScrollView mScrollView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_use_guide);
		initView();
	}
	
	private void initView(){
		llyt_back=(LinearLayout)findViewById(R.id.llyt_back);
		llyt_back.setOnClickListener(this);
		tv_title=(TextView)findViewById(R.id.tv_title);
		tv_title.setText("使用指南");
		
		mScrollView=(ScrollView)findViewById(R.id.scroll);
		catLog1=(TextView)findViewById(R.id.tv_catlog1);
		catLog2=(TextView)findViewById(R.id.tv_catlog2);
		catLog3=(TextView)findViewById(R.id.tv_catlog3);
		catLog4=(TextView)findViewById(R.id.tv_catlog4);
		catLog5=(TextView)findViewById(R.id.tv_catlog5);
		catLog6=(TextView)findViewById(R.id.tv_catlog6);
		catLog7=(TextView)findViewById(R.id.tv_catlog7);
		catLog8=(TextView)findViewById(R.id.tv_catlog8);
		
		tv_catlog_1=(TextView)findViewById(R.id.tv_catlog_1);
		tv_catlog_2=(TextView)findViewById(R.id.tv_catlog_2);
		
		content1=(TextView)findViewById(R.id.tv_content1);
		content2=(TextView)findViewById(R.id.tv_content2);
		content3=(TextView)findViewById(R.id.tv_content3);
		content4=(TextView)findViewById(R.id.tv_content4);
		content5=(TextView)findViewById(R.id.tv_content5);
		content6=(TextView)findViewById(R.id.tv_content6);
		content7=(TextView)findViewById(R.id.tv_content7);
		content8=(TextView)findViewById(R.id.tv_content8);
		
		catLog1.setOnClickListener(this);
		catLog2.setOnClickListener(this);
		catLog3.setOnClickListener(this);
		catLog4.setOnClickListener(this);
		catLog5.setOnClickListener(this);
		catLog6.setOnClickListener(this);
		catLog7.setOnClickListener(this);
		catLog8.setOnClickListener(this);
		
		tv_catlog_1.setOnClickListener(this);
		tv_catlog_2.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Views are matched by identity against the fields set in initView; each catLog goes to
		// the content with the same number, while tv_catlog_1 and tv_catlog_2 reuse content1 and
		// content7.
		if(v==llyt_back){
			finish();
		}else if(v==catLog1){
			setScroll(content1);
		}else if(v==catLog2){
			setScroll(content2);
		}else if(v==catLog3){
			setScroll(content3);
		}else if(v==catLog4){
			setScroll(content4);
		}else if(v==catLog5){
			setScroll(content5);
		}else if(v==catLog6){
			setScroll(content6);
		}else if(v==catLog7){
			setScroll(content7);
		}else if(v==catLog8){
			setScroll(content8);
		}else if(v==tv_catlog_1){
			setScroll(content1);
		}else if(v==tv_catlog_2){
			setScroll(content7);
		}
	}
	
	/**
	 * TextView滚动到顶部
	 * @param tv
	 */
	private void setScroll(final TextView tv){
		// Posting defers the measurement to a later turn of the UI thread instead of running it
		// inside the click handler.
		mScrollView.post(new Runnable() {
			
			@Override
			public void run() {
				int[] location = new int[2]; 
				int dip = dip2px(70);
				tv.getLocationOnScreen(location);
				int  top = mScrollView.getScrollY();
				// Target is the text's screen y plus the current scroll, minus 70 dp: with the
				// text at screen y 900, scrollY 300 and density 2, dip is 140, so the view scrolls
				// to 1060.
				mScrollView.smoothScrollTo(0, location[1]-dip+top);
			}
		});
	}
	
	public int dip2px(float dpValue) {
		final float scale = this.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to the nearest pixel for positive input: 70 dp at
		// density 2.75 gives 192.5 + 0.5, so 193.
		return (int) (dpValue * scale + 0.5f);
	}
}
