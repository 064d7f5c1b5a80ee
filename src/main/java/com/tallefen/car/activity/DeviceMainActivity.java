/*
 * Main screen for one device, built on a Bluetooth base activity whose data hooks are left empty
 * here. The device is read from the "CarWizardMessageObj" extra before the base setup runs;
 * initView then uses its firm id for the vendor logo and text. A device whose active state is not
 * 2 is first sent to the activation screen for a result. Once a Bluetooth link is up, an
 * authorization request carrying the serial is sent. Buttons forward the original extra to the
 * service, safety, fault, settings and detail screens, and the vendor button fetches a URL through
 * VendorAdResponseHandler.
 */
package com.tallefen.car.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tallefen.car.R;
import com.tallefen.car.bluetooth.BluetoothProxy;
import com.tallefen.car.content.BTProtocol;
import com.tallefen.car.content.CGAppClientExtend;
import com.tallefen.car.model.CGDevice;
import com.tallefen.car.util.AppConfig;
import com.tallefen.car.util.ToastUtil;
import com.tallefen.car.util.ToastUtil.Position;

import de.hdodenhof.circleimageview.CircleImageView;

public class DeviceMainActivity extends BTBaseActivity {

	/**
	 * Request code for the activation screen, matched in onActivityResult.
	 */
	public static final int REQUEST_ACTIVATE = 1;

	CGDevice mDevice;
    private CircleImageView vendor_logo;
    private TextView vendor_text;
	@Override
	protected void initView() {
		setContentView(R.layout.activity_instrument_v1);
        vendor_logo = (CircleImageView)findViewById(R.id.vendor_logo);
        vendor_text = (TextView)findViewById(R.id.vendor_text);
        // Both logo and text are chosen by AppConfig from the device's firm id.
        vendor_logo.setImageResource(AppConfig.getDetailLogoByFirmId(mDevice.getFirmId()));
        vendor_text.setText(AppConfig.getDetailVenderTextByFirmId(mDevice.getFirmId()));
	}

	@Override
	protected void parseMCU(byte[] data) {

	}

	@Override
	protected void parseBLE_MCU(Bundle b, byte[] data) {

	}

	@Override
	protected String createUploadData() {
		return null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 385: 请求启用蓝牙
		if (requestCode == 385) {
			if (resultCode == RESULT_OK) {
				// connect() is overridden with an empty body in this class, so nothing more
				// happens here.
				connect();
			} else {
				ToastUtil.showErrorToast(getApplicationContext(), "蓝牙未启用",
						Position.MID);
			}
		} else if (requestCode == REQUEST_ACTIVATE) {
			// On success the serial is handed back under "sn" as this screen's own result and the
			// screen stays open; any other result closes it.
			if (resultCode == RESULT_OK) {
				Intent it = new Intent();
				it.putExtra("sn", mDevice.getSpiritSn());
				setResult(RESULT_OK, it);
			}else{
				finish();
			}
		}
	}

	@Override
	protected void authOK() {
		
	}

	@Override
	public void onDeviceConnected(String deviceName, String macAddress) {
		super.onDeviceConnected(deviceName, macAddress);
		// The request goes over the shared SPP connection held by BluetoothProxy, identified by
		// the device serial.
		BTProtocol.requestAuthorization(
				BluetoothProxy.getInstance().getBluetoothSPP(),
				mDevice.getSpiritSn());// 安防认证

	}

	@Override
	public void onDataReceived(byte[] data, Bundle b) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate so the device is already set when the base class setup runs.
		mDevice = (CGDevice) getIntent().getSerializableExtra(
				"CarWizardMessageObj");
		super.onCreate(savedInstanceState);
		setTitle("机车[" + mDevice.getSpiritSn() + "]");
		disableRefresh();
		// Any state other than 2 sends the user to activation, with the whole extras bundle copied
		// so that screen receives the same device.
		if(mDevice.getActiveState() != 2){
			Intent it = new Intent(this, ActivatesBluetoothDevice.class);
			it.putExtras(getIntent().getExtras());
			startActivityForResult(it, REQUEST_ACTIVATE);
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 停止自动连接
		BluetoothProxy.getInstance().stopAutoConnect(this);
	}

	@Override
	protected void connect() {
	}

	@Override
	public void onRefresh() {
		// The returned connection is not used here; connect() follows.
		BluetoothProxy.getInstance().getBluetoothSPP();
		connect();
	}

	/**
	 * 服务
	 * 
	 * @param v
	 */
	public void onGoToService(View v) {
		Intent it = new Intent(this, DeviceServiceActivity.class);
		// These navigation handlers forward the extra as received instead of mDevice.
		it.putExtra("CarWizardMessageObj", getIntent()
				.getSerializableExtra("CarWizardMessageObj"));
		startActivity(it);
	}

	/**
	 * 安防
	 * 
	 * @param v
	 */
	public void onGoToSafety(View v) {
		Intent it = new Intent(this, DeviceSafetyActivity.class);
		it.putExtra("CarWizardMessageObj", getIntent()
				.getSerializableExtra("CarWizardMessageObj"));
		startActivity(it);
	}

	/**
	 * 故障
	 * 
	 * @param v
	 */
	public void onFault(View v) {
		Intent it = new Intent(this, FaultActivity.class);
		it.putExtra("CarWizardMessageObj", getIntent()
				.getSerializableExtra("CarWizardMessageObj"));
		startActivity(it);

	}

	public void onSetting(View v) {
		// Only isBind 20 may open settings; any other value gets a no-permission toast.
		if (mDevice.getIsBind() == 20) {
			Intent it = new Intent(this, DeviceSetDetail.class);
			it.putExtra("CarWizardMessageObj", getIntent()
					.getSerializableExtra("CarWizardMessageObj"));
			startActivity(it);
		} else {
			ToastUtil.showInfoToast(this, "您不是当前设备拥有者,没有权限", Position.MID);
		}

	}

	/**
	 * 机车详细参数
	 * 
	 * @param v
	 */
	public void onCanshu(View v) {
		Intent it = new Intent(this, DeviceDetail.class);
		it.putExtra("CarWizardMessageObj", getIntent()
				.getSerializableExtra("CarWizardMessageObj"));
		startActivity(it);

	}

	public void onGoToLocation(View v) {
	}
	
	/**
	 * 查看厂商
	 */
	public void vendorInfo(View v){
		// The vendor lookup is keyed by firm id, and the handler opens the returned page.
		if (mDevice != null) {
			CGAppClientExtend.vendorAD(mDevice.getFirmId(),
					new VendorAdResponseHandler(this));
		}		
	}

}
