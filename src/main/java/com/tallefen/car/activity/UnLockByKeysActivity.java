/*
 * Screen for unlocking by a key combination that only sets its layout and title. Every Bluetooth,
 * data and refresh hook from BTBaseActivity is overridden with an empty body, and createUploadData
 * returns null.
 */
package com.tallefen.car.activity;

import android.os.Bundle;

import com.tallefen.car.R;

public class UnLockByKeysActivity extends BTBaseActivity {

	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_key_unlock);
		setTitle("组合按键解锁");
		
	}
	

	@Override
	protected String createUploadData() {
		return null;
	}
	
	@Override
	public void onRefresh() {
		
	}

	
	
	@Override
	protected void initView() {
		
	}
		
	@Override
	protected void connect() {
		
	}
	
	@Override
	protected void authOK() {
		
	}

	@Override
	public void onDataReceived(byte[] data, Bundle intent) {
		
	}
	
	@Override
	protected void parseMCU(byte[] value) {
		
	}

	@Override
	protected void parseBLE_MCU(Bundle data, byte[] value) {
		
	}

}
