/*
 * Runs UEUpdateActivity.executeUpdate on AsyncTask's background thread so the chunked, sleeping
 * file transfer does not block the UI; it returns no result.
 */
package com.tallefen.car.activity;

import android.os.AsyncTask;

class UpdateTask extends AsyncTask<Void, Void, Void>{
	final UEUpdateActivity activity;
	
	UpdateTask(UEUpdateActivity uEUpdateActivity) {
		activity = uEUpdateActivity;		
	}	

	@Override
	protected Void doInBackground(Void... params) {
		activity.executeUpdate();
		return null;
	}

}
