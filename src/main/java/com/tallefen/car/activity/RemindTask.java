/*
 * Timer task that, on each tick, runs the fragment's getLocation on the UI thread, skipping the
 * tick while the fragment has no activity.
 */
package com.tallefen.car.activity;

import android.app.Activity;

import java.util.TimerTask;

class RemindTask extends TimerTask {

	final LocationMapActivity.LocationMapFragment fragment;

	RemindTask(LocationMapActivity.LocationMapFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		System.out.println("Time's up!");
		final Activity activity = fragment.getActivity();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					fragment.getLocation();
				}
			});
		}
	}
}
