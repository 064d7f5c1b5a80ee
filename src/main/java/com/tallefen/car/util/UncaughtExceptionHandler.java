/*
 * Turns an uncaught exception into a bug report: it writes the stack trace to a string, prints it,
 * opens BugReportActivity with the trace as an extra, then ends the current Activity and the whole
 * process.
 */
package com.tallefen.car.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

/**
 * 捕捉异常类
 * 
 */
public class UncaughtExceptionHandler implements
		java.lang.Thread.UncaughtExceptionHandler {

	private final Context myContext;

	public UncaughtExceptionHandler(Context context) {
		myContext = context;
	}

	public void uncaughtException(Thread thread, Throwable exception) {
		final Writer stackTrace = new StringWriter();
		final PrintWriter printWriter = new PrintWriter(stackTrace);
		// Captures the full trace as text so it can travel in the Intent.
		exception.printStackTrace(printWriter);

		System.err.println(stackTrace);

		Intent intent = new Intent(myContext, BugReportActivity.class);
		String s = stackTrace.toString();
		intent.putExtra("CarGenius.stacktrace", s);
		// Starting an activity from a non-Activity context requires the new-task flag.
		if (!(myContext instanceof Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		myContext.startActivity(intent);

		if (myContext instanceof Activity)
			((Activity) myContext).finish();

		// Kills the process so the crashed state does not keep running.
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(10);// 退出程序
	}
}
