/*
 * Settings screen for a connected device. It opens the update, about and more-settings screens and
 * shows a badge on the update row when a stored update record exists. The badge is built on the
 * update layout in onCreate, and each onStart runs LoadUpdateDataTask to add or remove it. The
 * screen closes when Bluetooth is disconnected on resume, when the screen turns off, or when a
 * child returns result code 0x457. Each child screen gets the same serialized device extra this
 * activity was started with.
 */
package com.tallefen.car.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.RelativeLayout;

import com.tallefen.car.R;
import com.tallefen.car.bluetooth.BluetoothProxy;
import com.tallefen.car.util.ToastUtil;
import com.tallefen.car.view.BadgeView;

public class UESettingActivity extends BaseActivity {

	@Override
	protected void onActionScreenOff() {
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// A child returning 0x457 also closes this screen; any other result, including cancel,
		// keeps it open.
		if(resultCode==0x457){
			finish();
		}
	}

	RelativeLayout updateLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ActionBar actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		
		setContentView(R.layout.activity_ue_setting);
		
		setTitle("系统设置");
		
		updateLayout = (RelativeLayout)findViewById(R.id.ueversion_ueSetting);
		ueversion_ueSettingBadge= new BadgeView(this, updateLayout);
		
	}
	
	BadgeView ueversion_ueSettingBadge;
	
	@Override
	protected void onResume() {
	    super.onResume();
	    
	    if(!BluetoothProxy.getInstance().isConnected()){
	    	finish();
	    }
	    
	}

	public void update(View view) {
		Intent i = new Intent(this, DeviceUpdateActivity.class);
		i.putExtra("CarWizardMessageObj", getIntent().getSerializableExtra("CarWizardMessageObj"));
		startActivityForResult(i, 1001);
	}
	
	public void about(View view) {
		Intent i = new Intent(this, AboutDeviceActivity.class);
		i.putExtra("CarWizardMessageObj", getIntent().getSerializableExtra("CarWizardMessageObj"));
		startActivityForResult(i, 1002);
	}
	
	public void onMoreSet(View view){
		if(!BluetoothProxy.getInstance().isConnected()){
			// While Bluetooth is not connected, a connecting toast is shown and the more-settings
			// screen is not opened.
			ToastUtil.showInfoToast(this, "蓝牙连接中...", ToastUtil.Position.MID);
		}
		else{
			Intent i = new Intent(this, MoreSetActivity.class);
			i.putExtra("CarWizardMessageObj", getIntent().getSerializableExtra("CarWizardMessageObj"));
			startActivityForResult(i, 1000);
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		LoadUpdateDataTask loadUpdate = new LoadUpdateDataTask(this);
		// Runs on every start, so the badge is refreshed after returning from a child screen.
		loadUpdate.execute();
	}
	
	
	@Override
	public boolean onSupportNavigateUp(){
	    finish();
	    return true;
	}	
	
	

}
