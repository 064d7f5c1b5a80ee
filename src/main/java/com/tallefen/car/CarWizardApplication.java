/*
 * Sets up the whole app when the process starts. It initializes the database helper, the Baidu map
 * SDK, JPush and the logger, and publishes itself through a static accessor. It also starts a
 * dedicated background thread whose looper backs the shared BTDataSendHandler, so work posted to
 * that handler runs off the main thread. Separately, it can check whether a network connection is
 * available.
 */
package com.tallefen.car;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.HandlerThread;
import android.os.Looper;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.SDKInitializer;
import com.orhanobut.logger.LogLevel;
import com.orhanobut.logger.Logger;
import com.tallefen.car.content.BTDataSendHandler;
import com.tallefen.car.db.CarWizardDBHelper;

public class CarWizardApplication extends Application {
	/**
	 * Set in onCreate, so getInstance returns null until the application has been created.
	 */
	private static CarWizardApplication mInstance = null;
	private Looper mBTDataSendLooper;
	private BTDataSendHandler mBTDataSendHandler;

	public boolean checkNetwork() {
		ConnectivityManager connectivity = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Reports online only when an active network exists and that network says it is available.
		if (connectivity.getActiveNetworkInfo() != null && connectivity.getActiveNetworkInfo().isAvailable()) {
			return true;
		} else {
			return false;
		}
	}

	public static CarWizardApplication getInstance() {
		return mInstance;
	}

	public BTDataSendHandler getBTDataSendHandler() {
		return mBTDataSendHandler;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		CarWizardDBHelper.Init(getApplicationContext());

		mInstance = this;
		
		SDKInitializer.initialize(this);
		
		JPushInterface.setDebugMode(false);
		JPushInterface.init(this);
		
		// Log level NONE suppresses all Logger output.
		Logger.init()
		.hideThreadInfo()
		.setLogLevel(LogLevel.NONE);
		
		HandlerThread btDataHandlerThread = new HandlerThread("BTDataSendHandler");
		btDataHandlerThread.start();
		mBTDataSendLooper = btDataHandlerThread.getLooper();
		mBTDataSendHandler = new BTDataSendHandler(mBTDataSendLooper);
		
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		
	}
	

	
	
	
}
