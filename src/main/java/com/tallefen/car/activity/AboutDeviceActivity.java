/*
 * Connects over Bluetooth to the device passed in the intent and shows its serial number plus its
 * software and hardware versions. Each resume calls onRefresh, which asks BluetoothProxy to
 * connect. On connection, the device is handed to the base class and authOK sends a version
 * request; the reply arrives in parseMCU, which fills the four version labels. The screen can also
 * send an update request or open UEUpdateActivity, and it closes itself when that screen returns
 * 1111.
 */
package com.tallefen.car.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.TextView;

import com.tallefen.car.R;
import com.tallefen.car.bluetooth.BluetoothProxy;
import com.tallefen.car.content.BTProtocol;
import com.tallefen.car.model.CGDevice;

import java.util.Arrays;

public class AboutDeviceActivity extends BTBaseActivity {

	private CGDevice mDevice;
	
	private TextView sn, vOSRuanJian, vOSYingJian, vKongZhiQiRuanJian, vKongZhiQiYingJian;
	
	public static void main(String... strings) {
	}
	
	private void setUpActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		setTitle("关于");

	}
	
	@Override
	protected void authOK() {
		BTProtocol.requestVersion(BluetoothProxy.getInstance().getBluetoothSPP(), mDevice.getSpiritSn());
	}

	@Override
	protected void connect() {
		BluetoothProxy.getInstance().autoConnect(this, this, mDevice.getMac(), mDevice.getMac2());
	}

	@Override
	protected String createUploadData() {
		return null;
	}
	
	@Override
	protected void initView() {
		// Expects a CGDevice under this key, since the serial label and every Bluetooth request
		// read from it.
		mDevice = (CGDevice) getIntent().getSerializableExtra("CarWizardMessageObj");
		
		setContentView(R.layout.activity_about_device);
		sn = (TextView) findViewById(R.id.sn);
		sn.setText(mDevice.getSpiritSn());
		vOSRuanJian = (TextView) findViewById(R.id.RuanJian);
		vOSYingJian = (TextView) findViewById(R.id.VingJian);
		vKongZhiQiRuanJian = (TextView) findViewById(R.id.kRuanJian);
		vKongZhiQiYingJian = (TextView) findViewById(R.id.kVingJian);
		setUpActionBar();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1001 is the request code used by update; a result of 1111 from the update screen is
		// passed on to this screen's caller before closing.
		if (requestCode == 1001 && resultCode == 1111) {
			setResult(1111);
			finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

		BluetoothProxy.getInstance().removeDelegate(this);
	}
	
	@Override
	public void onDeviceConnected(String mac, String mac2) {
		super.onDeviceConnected(mac, mac2);
		
		// This class's own mDevice shadows the base one, so it is copied up before authOK.
		super.mDevice = mDevice;
		
		authOK();
	}
	
	@Override
	public void onRefresh() {
		BluetoothProxy.getInstance().getBluetoothSPP();
		connect();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		onRefresh();
	}
	
	@Override
	public boolean onSupportNavigateUp() {

		finish();

		return true;
	}
	
	@Override
	protected void parseBLE_MCU(Bundle bundle, byte[] recvData) {
		String uuid = bundle.getString("uuid");
		String dataFrom = bundle.getString("dataFrom");
	}

	@Override
	protected void parseMCU(final byte[] recvData) {
		
		// Bytes 18 and 19 select the command, and only 0x82 0x30 updates the screen.
		byte[] head = Arrays.copyOfRange(recvData, 18, 20);
		if ((head[0] & 0xff) == 0xa1 && (head[1] & 0xff) == 0x00) {
			
		}
		else if ((head[0] & 0xff) == 0x91 && (head[1] & 0xff) == 0x00) {
			
		}
		else if ((head[0] & 0xff) == 0x82 && (head[1] & 0xff) == 0x30) {
			try {
				// The payload runs from byte 20 to the end, minus two trailing bytes; a payload
				// shorter than 12 bytes throws inside this try and stops filling labels at that
				// point.
				byte[] data = Arrays.copyOfRange(recvData, 20, recvData.length - 2);
				
				// Each version is three bytes joined by dots; e.g. bytes 1, 2, 3 give W1.2.3 for
				// the first label and 1.2.3 for the others.
				vOSRuanJian.setText("W" + (data[0]) + "." + (data[1]) + "." + (data[2]));
				vOSYingJian.setText((data[3]) + "." + (data[4]) + "." + (data[5]));
				
				// A leading 0xff byte makes the controller version show as unknown.
				if (data[6] == (byte) 0xff) {
					vKongZhiQiRuanJian.setText("未知");
				} else {
					vKongZhiQiRuanJian.setText((int) data[6] + "." + (int) data[7] + "." + (int) data[8]);
				}
				if (data[9] == (byte) 0xff) {
					vKongZhiQiYingJian.setText("未知");
				} else {
					vKongZhiQiYingJian.setText((int) data[9] + "." + (int) data[10] + "." + (int) data[11]);
				}
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}
	}
	
	public void start(View v) {
		BTProtocol.requestUpdate(BluetoothProxy.getInstance().getBluetoothSPP(), mDevice.getSpiritSn());
	}
	
	public void update(View v) {
		Intent intent = new Intent(AboutDeviceActivity.this, UEUpdateActivity.class);
		intent.putExtra("CarWizardMessageObj", getIntent().getSerializableExtra("CarWizardMessageObj"));
		AboutDeviceActivity.this.startActivityForResult(intent, 1001);
	}
}
