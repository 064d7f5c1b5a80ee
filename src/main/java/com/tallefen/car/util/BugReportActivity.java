package com.tallefen.car.util;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Shows the stack trace of the crash that UncaughtExceptionHandler caught (extra
 * "CarGenius.stacktrace").
 */
public class BugReportActivity extends Activity {

	private static final String EXTRA_STACKTRACE = "CarGenius.stacktrace";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("程序出错了");

		int padding = (int) (16 * getResources().getDisplayMetrics().density);
		TextView textView = new TextView(this);
		textView.setPadding(padding, padding, padding, padding);
		textView.setTextIsSelectable(true);
		String stackTrace = getIntent().getStringExtra(EXTRA_STACKTRACE);
		textView.setText(stackTrace != null ? stackTrace : "");

		ScrollView scrollView = new ScrollView(this);
		scrollView.addView(textView);
		setContentView(scrollView);
	}
}
