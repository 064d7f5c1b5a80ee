/*
 * Shows a short styled SuperToast for error, warning, success or info messages, each public method
 * differing only in the background constant it passes. Every call first cancels all SuperToasts on
 * screen, so a new message replaces the old one instead of queueing behind it. The Position
 * argument picks the placement: TOP puts the toast just below the action bar, MID centres it, and
 * BTM or null sets no gravity, leaving the library's default.
 */
package com.tallefen.car.util;

import android.content.Context;
import android.view.Gravity;

import com.github.johnpersano.supertoasts.SuperToast;
import com.tallefen.car.R;

public class ToastUtil {
	public static void showErrorToast(Context context, String message,
			Position position) {
		// Clears toasts still showing so only this one is visible.
		SuperToast.cancelAllSuperToasts();
		SuperToast superToast = new SuperToast(context);
		superToast.setBackground(2130837576);
		if (position == Position.TOP) {
			// The y offset equals the action bar's default height, so the toast appears just under
			// the bar instead of covering it.
			superToast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL,
					0, context.getResources().getDimensionPixelSize(R.dimen.action_bar_default_height));
		} else if (position == Position.MID) {
			superToast.setGravity(Gravity.CENTER, 0, 0);
		}
		superToast.setText(message);
		superToast.setTextSize(16);
		// Milliseconds, so each toast stays about two seconds.
		superToast.setDuration(2000);
		superToast.show();
	}
	
	public static void showWarnToast(Context context, String message,
			Position position) {
		SuperToast.cancelAllSuperToasts();
		SuperToast superToast = new SuperToast(context);
		superToast.setBackground(2130837577);
		if (position == Position.TOP) {
			superToast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL,
					0, context.getResources().getDimensionPixelSize(R.dimen.action_bar_default_height));
		} else if (position == Position.MID) {
			superToast.setGravity(Gravity.CENTER, 0, 0);
		}
		superToast.setText(message);
		superToast.setTextSize(16);
		superToast.setDuration(2000);
		superToast.show();
	}

	public static void showSuccessToast(Context context, String message,
			Position position) {
		SuperToast.cancelAllSuperToasts();
		SuperToast superToast = new SuperToast(context);
		superToast.setBackground(2130837575);
		if (position == Position.TOP) {
			superToast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL,
					0, context.getResources().getDimensionPixelSize(R.dimen.action_bar_default_height));
		} else if (position == Position.MID) {
			superToast.setGravity(Gravity.CENTER, 0, 0);
		}
		superToast.setText(message);
		superToast.setTextSize(16);
		superToast.setDuration(2000);
		superToast.show();
	}


	public static void showInfoToast(Context context, String message,
			Position position) {
		SuperToast.cancelAllSuperToasts();
		SuperToast superToast = new SuperToast(context);
		superToast.setBackground(2130837573);
		if (position == Position.TOP) {
			superToast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL,
					0, context.getResources().getDimensionPixelSize(R.dimen.action_bar_default_height));
		} else if (position == Position.MID) {
			superToast.setGravity(Gravity.CENTER, 0, 0);
		}

		superToast.setText(message);
		// 字体大小.
		superToast.setTextSize(16);
		// 显示时间长度.
		superToast.setDuration(2000);
		superToast.show();
	}

	public enum Position {
		/**
		 * BTM has no branch in any show method, so it behaves like passing null.
		 */
		TOP, MID, BTM;

		private Position() {
		}

	}
}
