/*
 * Posted to the UI thread after the last firmware chunk is sent, setting the update-finished
 * status text.
 */
package com.tallefen.car.activity;

class EndUpdateRunnable implements Runnable{
	final UEUpdateActivity activity;

	EndUpdateRunnable(UEUpdateActivity ac){
		activity = ac;
	}
	public void run(){
		activity.mTextView.setText("升级结束");
	}

}
