/*
 * Abstract base for activities that talk to a device over Bluetooth. It is registered with
 * EventBus from onCreate to onDestroy and implements the BluetoothSPPDelegate callbacks by showing
 * toasts and status. Received bytes go to a subclass parser: the parseMCU path when no options
 * Bundle comes with them, the parseBLE_MCU path otherwise. connect runs on every onStart and again
 * after Bluetooth is enabled or pairing ends. setStatus finishes the activity for any status other
 * than the connected text.
 */
package com.tallefen.car.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.tallefen.car.bluetooth.BluetoothProxy.BluetoothSPPDelegate;
import com.tallefen.car.bluetooth.BluetoothProxy.PairStatus;
import com.tallefen.car.content.BTCGAppClient;
import com.tallefen.car.content.HttpResponseHandler;
import com.tallefen.car.db.CarWizardDBHelper;
import com.tallefen.car.model.BTDataRes;
import com.tallefen.car.model.CGDevice;
import com.tallefen.car.model.MyEvent;
import com.tallefen.car.util.ToastUtil;

import org.apache.http.Header;

import de.greenrobot.event.EventBus;

public abstract class BTActivateDeviceActivity extends Activity implements
		BluetoothSPPDelegate {
	protected CGDevice mDevice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
	}

	/**
	 * Empty, but greenrobot EventBus rejects a registered class that has no onEvent method, so it
	 * must stay.
	 */
	public void onEvent(MyEvent event) {

	};

	/**
	 * Called from onDataReceived when an options Bundle accompanies the data.
	 */
	protected abstract void parseBLE_MCU(Bundle bundle, byte[] data);

	protected abstract void parseMCU(byte[] data);

	/**
	 * Return null to skip uploadData; it is called twice per upload, so it should give the same
	 * value both times.
	 */
	protected abstract String createUploadData();

	/**
	 * Invoked from onStart, after the enable-Bluetooth request succeeds, and after pairing
	 * succeeds or fails.
	 */
	protected abstract void connect();

	protected abstract void authOK();

	private void bt2_1Handler(byte[] data) {
		parseMCU(data);
	}

	private void bleHandler(Bundle bundle, byte[] data) {
		parseBLE_MCU(bundle, data);
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	public static final int SEND_INTERVAL_TIME = 300;

	protected void executeAutoTask() {

	}

	@Override
	public void startScan(String id) {
		setStatus("正在搜索爱车...");
		ToastUtil.showInfoToast(this, "正在搜索爱车...", ToastUtil.Position.MID);
	}

	@Override
	public void notFind(String id) {
		ToastUtil.showWarnToast(this, "没有找到爱车，请靠近车附近",
				ToastUtil.Position.MID);
		// The activity closes when the device is not found.
		finish();
	}

	@Override
	public void onAutoConnectionStarted() {
		setStatus("连接中...");
		ToastUtil.showInfoToast(getApplicationContext(), "开始连接蓝牙设备",
				ToastUtil.Position.MID);
		notConnected();
	}

	@Override
	public void onStopConnect() {

	}

	@Override
	public void onDeviceConnectionFailed() {

	}

	@Override
	public void onDeviceCreateFailed() {
		setStatus("连接失败");
		Toast.makeText(this, "创建蓝牙设备失败", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onDeviceConnected(String address, String deviceName) {
		// The success toast is skipped for an empty address or the literal "connected", but the
		// status is still set.
		if (!TextUtils.isEmpty(address) && !address.equals("connected")) {
			ToastUtil.showSuccessToast(getApplicationContext(), "连接成功",
					ToastUtil.Position.MID);
		}
		setStatus("已连接");

	}

	@Override
	public void onDeviceDisconnected() {
		setStatus("连接丢失");
		notConnected();
	}

	@Override
	public void onDeviceDisconnectedForTimeOut() {
		// Reuses the normal disconnect handling; the Handler uses the calling thread's Looper to
		// post the reconnect hint 1000 ms later.
		onDeviceDisconnected();
		ToastUtil.showWarnToast(getApplicationContext(), "没有数据传输，自动断开蓝牙连接",
				ToastUtil.Position.MID);

		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				ToastUtil.showInfoToast(getApplicationContext(), "下拉屏幕可以重新连接设备",
						ToastUtil.Position.MID);
			}
		}, 1000);

	}

	@Override
	public void onDeviceClosed() {
		onDeviceDisconnected();
		ToastUtil.showInfoToast(getApplicationContext(), "蓝牙被关闭了",
				ToastUtil.Position.MID);
	}

	@Override
	public void onNewConnection(String localDeviceId, String remoteDeviceId) {
		setStatus("连接中...");
		notConnected();
	}

	@Override
	public void onDataReceived(byte[] data, Bundle options) {
		try {
			if (options == null) {
				bt2_1Handler(data);
			} else
				bleHandler(options, data);
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.showErrorToast(this, "数据解析失败！", ToastUtil.Position.MID);
		}
	}

	@Override
	public void needEnableBT() {
		// Request code 385 is matched in onActivityResult.
		startActivityForResult(
				new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE),
				385);

	}

	@Override
	public void bluetoothUnAvailable() {
		// An unavailable adapter is handled the same way as a disabled one: the user is asked to
		// enable it.
		needEnableBT();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Set for any returned result, before the request code is checked.
		BaseActivity.ALLOW_ENTER = true;
		if (requestCode == 385) {
			if (resultCode == RESULT_OK) {
				connect();
			} else {
				ToastUtil.showErrorToast(getApplicationContext(), "蓝牙未启用",
						ToastUtil.Position.MID);
				finish();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Only the exact connected text keeps the activity open; any other status, null included,
	 * shows a disconnected error and finishes it.
	 */
	protected void setStatus(CharSequence status) {
		if (!"已连接".equals(status)) {
			ToastUtil.showErrorToast(this, "连接已经断开", ToastUtil.Position.MID);
			finish();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		connect();

	}

	@Override
	public void pairingResult(PairStatus status) {

		// notConnected runs for every pairing status; only BOND_OK and BOND_FAIL reconnect.
		notConnected();
		if (status == PairStatus.BOND_START) {
			setStatus("开始配对");
			ToastUtil.showInfoToast(getApplicationContext(), "开始配对",
					ToastUtil.Position.MID);
		} else if (status == PairStatus.BOND_OK) {
			setStatus("配对成功");
			ToastUtil.showSuccessToast(getApplicationContext(), "配对成功",
					ToastUtil.Position.MID);
			connect();
		} else if (status == PairStatus.BOND_FAIL) {
			setStatus("配对失败，重试中...");
			ToastUtil.showErrorToast(getApplicationContext(), "配对失败",
					ToastUtil.Position.MID);
			connect();
		}
	}

	/**
	 * Package-private no-op hook that subclasses in this package can override.
	 */
	void notConnected() {
	};

	protected void uploadData() {
		// The user key comes from the stored user row and "0" is passed as the second argument;
		// every response callback is empty, so the outcome is ignored.
		if (createUploadData() != null) {
			BTCGAppClient.upData(CarWizardDBHelper.getInstance()
					.getCarWizardUserFromTable().getmUserKey(), "0",
					createUploadData(),
					new HttpResponseHandler<BTDataRes>() {

						@Override
						public void onStart() {

						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String rawJsonResponse, BTDataRes response) {

						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable,
								String rawJsonResponseerrorResponse,
								BTDataRes errorResponse) {

						}

					});
		}
	}
}
