/*
 * Shows a DatePicker in a dialog without a title and reports the chosen date through the
 * DateResult set by setDateResult. The views are found and wired in onCreate, so they exist only
 * once the dialog has been shown.
 */
package com.galrotro.happy_freight_good.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;

import com.galrotro.happy_freight_good.R;

/**
 * 选择日期的对话框，初始为今天；确定时把年、月、日（月和日补足两位）交给 DateResult
 */
public class DateDialog extends Dialog implements View.OnClickListener {
	private DatePicker dp_date;
	private Button btn_date_ok, btn_date_cancel;
	private DateResult mDateResult;

	public DateDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature must be requested before setContentView, or the window rejects it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_date);
		dp_date = (DatePicker) findViewById(R.id.dp_date);
		btn_date_ok = (Button) findViewById(R.id.btn_date_ok);
		btn_date_cancel = (Button) findViewById(R.id.btn_date_cancel);
		btn_date_ok.setOnClickListener(this);
		btn_date_cancel.setOnClickListener(this);
	}

	public void setDateResult(DateResult dateResult) {
		mDateResult = dateResult;
	}

	@Override
	public void onClick(View v) {
		if (v == btn_date_ok && mDateResult != null) {
			// DatePicker months count from 0, so 1 is added; month index 2 becomes "03".
			mDateResult.dateResult(String.valueOf(dp_date.getYear()),
					String.format("%02d", dp_date.getMonth() + 1),
					String.format("%02d", dp_date.getDayOfMonth()));
		}
		// Both buttons close the dialog; with no DateResult set, OK just closes it too.
		dismiss();
	}

	public interface DateResult {
		public void dateResult(String year, String month, String day);
	}
}
