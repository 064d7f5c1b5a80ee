/*
 * Lists only the devices accept lets through and returns the tapped one to the caller as the
 * activity result.
 */
package com.tallefen.car.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.tallefen.car.model.CGDevice;

/**
 * Picks one of my own (isBind 20) Bluetooth cars and returns it under "CarWizardMessageObj".
 */
public class CarSelectActivity extends UeListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("选择车辆");
	}

	@Override
	boolean accept(CGDevice device) {
		return device.getIsBind() == 20 && device.getType() != 0;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent data = new Intent();
		// The position indexes the inherited devices list.
		data.putExtra("CarWizardMessageObj", devices.get(position));
		setResult(RESULT_OK, data);
		finish();
	}
}
