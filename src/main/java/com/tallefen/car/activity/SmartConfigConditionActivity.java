/*
 * Lets the user set two values on discrete seek bars and pick one of three radio-button modes,
 * then returns them to the calling activity as result extras. initView reads a CGDevice from the
 * launching intent, binds the views and wires the listeners. Changes on the second seek bar drive
 * setCurWeightInd, which recolors three tip labels by value range, and checking a radio button
 * drives setRideModel, which recolors three view/label pairs. affirm returns RESULT_OK only while
 * BluetoothProxy reports a connection. Leaving by back or up while disconnected sets
 * BT_NOT_CONNECT, and connect and onRefresh reconnect with the device's two MAC values.
 */
package com.tallefen.car.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.tallefen.car.R;
import com.tallefen.car.bluetooth.BluetoothProxy;
import com.tallefen.car.model.CGDevice;
import com.tallefen.car.util.ToastUtil;
import com.tallefen.car.util.ToastUtil.Position;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar.OnProgressChangeListener;

public class SmartConfigConditionActivity extends BTBaseActivity {
	
	
	/**
	 * Intent extra keys under which affirm returns the first seek bar's progress, the second seek
	 * bar's progress and the chosen mode.
	 */
	static String LICHENG="LICHENG";
	static String FUZHONG="FUZHONG";
	static String MOSHI="MOSHI";
	
	private static final int MAX_MILEAGE=1;
	private static final int BALANCE =2;
	private static final int MIN_TIME =3;
	
	private CGDevice mDevice;
	
	TextView tvtip1,tvtip2,tvtip3;
	
	TextView tv1,tv2;
	
	DiscreteSeekBar radioGroup1;
	DiscreteSeekBar radioGroup2;
	
	View rideTypeView1,rideTypeView2,rideTypeView3;
	
	TextView rideTypeTxt1,rideTypeTxt2,rideTypeTxt3;
	
	RadioButton trb1,trb2,trb3;

	/**
	 * Last range bucket applied by setCurWeightInd (0, 1 or 2); -1 matches no bucket, so the first
	 * call always recolors.
	 */
	int currentState = -1;
	
	/**
	 * Buckets the value as up to 77, 78 to 149, or 150 and above, and gives the matching tip color
	 * 2131296287 and the other two tips color 2131296317. Recoloring is skipped while the bucket
	 * is unchanged: moving from 100 to 120 stays in bucket 1 and touches nothing, while 149 to 150
	 * switches to bucket 2.
	 */
	final void setCurWeightInd(int weight){
		if (weight <= 77)
		{
			if (currentState != 0)
			{
				currentState = 0;
				tvtip1.setTextColor(getResources().getColor(2131296287));
				tvtip2.setTextColor(getResources().getColor(2131296317));
				tvtip3.setTextColor(getResources().getColor(2131296317));
			}

		}else if (weight <= 149)
		{
			if (currentState != 1)
			{
				currentState = 1;
				tvtip1.setTextColor(getResources().getColor(2131296317));
				tvtip2.setTextColor(getResources().getColor(2131296287));
				tvtip3.setTextColor(getResources().getColor(2131296317));
			}
		}
		else {
			if (currentState != 2)
			{
				currentState = 2;
				tvtip1.setTextColor(getResources().getColor(2131296317));
				tvtip2.setTextColor(getResources().getColor(2131296317));
				tvtip3.setTextColor(getResources().getColor(2131296287));
			}
		}
	}
	
	/**
	 * Gives the view and label at position modelType (1 to 3) one color resource and the other two
	 * pairs the second; any other value changes nothing. Unlike setCurWeightInd it keeps no record
	 * of the last mode and repaints on every call.
	 */
	final void setRideModel(int modelType){
		if(modelType==1){
			rideTypeView1.setBackgroundColor(getResources().getColor(2131296287));
			rideTypeTxt1.setTextColor(getResources().getColor(2131296287));
			
			rideTypeView2.setBackgroundColor(getResources().getColor(2131296317));
			rideTypeTxt2.setTextColor(getResources().getColor(2131296317));
			
			rideTypeView3.setBackgroundColor(getResources().getColor(2131296317));
			rideTypeTxt3.setTextColor(getResources().getColor(2131296317));
		}else if(modelType==2){
			rideTypeView1.setBackgroundColor(getResources().getColor(2131296317));
			rideTypeTxt1.setTextColor(getResources().getColor(2131296317));
			
			rideTypeView2.setBackgroundColor(getResources().getColor(2131296287));
			rideTypeTxt2.setTextColor(getResources().getColor(2131296287));
			
			rideTypeView3.setBackgroundColor(getResources().getColor(2131296317));
			rideTypeTxt3.setTextColor(getResources().getColor(2131296317));
		}else if(modelType==3){
			rideTypeView1.setBackgroundColor(getResources().getColor(2131296317));
			rideTypeTxt1.setTextColor(getResources().getColor(2131296317));
			
			rideTypeView2.setBackgroundColor(getResources().getColor(2131296317));
			rideTypeTxt2.setTextColor(getResources().getColor(2131296317));
			
			rideTypeView3.setBackgroundColor(getResources().getColor(2131296287));
			rideTypeTxt3.setTextColor(getResources().getColor(2131296287));
		}
	}
	/**
	 * Puts the first seek bar's progress under LICHENG, the second under FUZHONG and the checked
	 * mode as 0, 1 or 2 under MOSHI. If no button is checked, MOSHI is absent from the intent.
	 * setResult comes before finish so the caller receives the data.
	 */
	public void affirm(View view){
		if(BluetoothProxy.getInstance().isConnected()){
			Intent i = new Intent();
			i.putExtra(LICHENG, radioGroup1.getProgress());
			i.putExtra(FUZHONG, radioGroup2.getProgress());
			if(trb1.isChecked()){
				i.putExtra(MOSHI, 0);
			}else if(trb2.isChecked()){
				i.putExtra(MOSHI, 1);
			}else if(trb3.isChecked()){
				i.putExtra(MOSHI, 2);
			}
			setResult(RESULT_OK, i);
			finish();
		}else{
			ToastUtil.showInfoToast(this, "蓝牙连接中...", Position.MID);
		}
		
	}
	@Override
	protected void initView() {
		Intent intent = getIntent();
		// connect reads both MAC values from this object, so the launching intent must carry it
		// under this key.
		this.mDevice = (CGDevice) intent.getSerializableExtra("CarWizardMessageObj");
		setContentView(2130903115);
			
		tv1 = (TextView)findViewById(R.id.smart_tv1);
		tv2 = (TextView)findViewById(R.id.smart_tv2);
		
		tvtip1 = (TextView)findViewById(R.id.smart_tip1);
		tvtip2 = (TextView)findViewById(R.id.smart_tip2);
		tvtip3 = (TextView)findViewById(R.id.smart_tip3);
		
		rideTypeView1=findViewById(R.id.view2);
		rideTypeView2=findViewById(R.id.view5);
		rideTypeView3=findViewById(R.id.view8);
		
		rideTypeTxt1 = (TextView)findViewById(R.id.smart_tv3);
		rideTypeTxt2 = (TextView)findViewById(R.id.smart_tv6);
		rideTypeTxt3 = (TextView)findViewById(R.id.smart_tv9);
		
		radioGroup1 = (DiscreteSeekBar)findViewById(R.id.smart_seekBar1);
		radioGroup2 = (DiscreteSeekBar)findViewById(R.id.smart_seekBar2);
		
		// Mirrors the value into tv1 on every change, whether it comes from the user or from code.
		radioGroup1.setOnProgressChangeListener(new OnProgressChangeListener() {
			
			@Override
			public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
				tv1.setText(""+value);
			}
		});
		
		// Besides showing the value, moves the range highlight so the tips follow the seek bar.
		radioGroup2.setOnProgressChangeListener(new OnProgressChangeListener() {
			
			@Override
			public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
				tv2.setText(""+value);
				setCurWeightInd(value);
			}

		});

		trb1  = (RadioButton)findViewById(R.id.rdBtn1);
		trb2 = (RadioButton)findViewById(R.id.rdBtn2);
		trb3 = (RadioButton)findViewById(R.id.rdBtn3);

		// These listeners act only when a button becomes checked, so the unchecking done by the
		// click listeners below causes no repaint.
		trb1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				Logger.d("onCheckedChanged" + b);
				if (b == true)
					setRideModel(1);
			}
		});

		trb2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				Logger.d("onCheckedChanged" + b);
				if (b == true)
					setRideModel(2);
			}
		});

		trb3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				Logger.d("onCheckedChanged" + b);
				if (b == true)
					setRideModel(3);
			}
		});

		// Each click enforces a one-of-three choice by hand, checking the clicked button and
		// clearing the other two, which in turn fires the checked-change listener above.
		trb1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Logger.d("setOnClickListener");
				trb1.setChecked(true);
				trb2.setChecked(false);
				trb3.setChecked(false);
			}
		});

		trb2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Logger.d("setOnClickListener");
				trb1.setChecked(false);
				trb2.setChecked(true);
				trb3.setChecked(false);

			}
		});

		trb3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Logger.d("setOnClickListener");
				trb1.setChecked(false);
				trb2.setChecked(false);
				trb3.setChecked(true);

			}
		});



		
	}

	@Override
	public void onDataReceived(final byte[] data, Bundle bundle) {		
	}
	
	@Override
	protected void connect() {
		// Reconnects through BluetoothProxy using both MAC values of the device from the launching
		// intent.
		BluetoothProxy.getInstance().autoConnect(this,this,mDevice.getMac(),mDevice.getMac2());

	}
	@Override
	protected void authOK() {
		
	}

	@Override
	protected String createUploadData() {
		
		return null;
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes this activity from BluetoothProxy's delegates so it gets no callbacks after it
		// is destroyed.
		BluetoothProxy.getInstance().removeDelegate(this);
	}
	@Override
	protected void parseBLE_MCU(Bundle bundle, byte[] data) {
		
	}
	@Override
	protected void parseMCU(byte[] data) {
		
	}

	@Override
	public boolean onSupportNavigateUp() {
		// Leaving while disconnected reports BT_NOT_CONNECT; while connected, the default result
		// stands.
		if(!BluetoothProxy.getInstance().isConnected())setResult(BT_NOT_CONNECT);
		return super.onSupportNavigateUp();
	}

	@Override
	public void onBackPressed() {
		if(!BluetoothProxy.getInstance().isConnected())setResult(BT_NOT_CONNECT);
		super.onBackPressed();
	}

	@Override
	public void onDeviceConnected(String dev, String url) {
		super.onDeviceConnected(dev, url);
		// Copies this class's own mDevice into the base class field of the same name, which this
		// class hides, before calling authOK.
		super.mDevice = this.mDevice;
		authOK();		
	}

	@Override
	public void onRefresh() {
		// Calls getBluetoothSPP on the proxy before starting the reconnect.
		BluetoothProxy.getInstance().getBluetoothSPP();
		connect();	
	}
	public static final int BT_NOT_CONNECT = 0xbd;
}
