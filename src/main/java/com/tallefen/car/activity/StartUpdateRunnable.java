/*
 * Posted to the UI thread just before the first firmware chunk is read and sent.
 */
package com.tallefen.car.activity;

class StartUpdateRunnable implements Runnable{
	final UEUpdateActivity activity;

	StartUpdateRunnable(UEUpdateActivity ac){
		activity = ac;
	}
	public void run(){
		activity.mTextView.setText("开始升级");
	}

}
