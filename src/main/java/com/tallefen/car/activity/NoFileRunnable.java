/*
 * Posted to the UI thread when the update file has zero length, including when it does not exist.
 */
package com.tallefen.car.activity;

class NoFileRunnable implements Runnable{
	final UEUpdateActivity activity;

	NoFileRunnable(UEUpdateActivity ac){
		activity = ac;
	}
	public void run(){
		activity.mTextView.setText("没有找到升级文件");
	}

}
