/*
 * Base activity that reacts to Bluetooth connection callbacks from the BluetoothProxy singleton
 * and passes incoming frames to subclasses. It registers as a delegate in onResume and unregisters
 * in onPause, so callbacks arrive only while it is in the foreground. onDataReceived sends classic
 * frames (no Bundle) to bt2_1Handler and BLE characteristic values to bleHandler. Both check
 * authorization replies, then call authOK or stop auto-connect, and then hand the data to parseMCU
 * or parseBLE_MCU. Subclasses supply connect, authOK, the parse hooks and createUploadData;
 * uploadData posts that result to the server when it is non-null.
 */
package com.tallefen.car.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.tallefen.car.ble.CGGattAttributes;
import com.tallefen.car.bluetooth.BluetoothProxy;
import com.tallefen.car.bluetooth.BluetoothProxy.BluetoothSPPDelegate;
import com.tallefen.car.bluetooth.BluetoothProxy.PairStatus;
import com.tallefen.car.content.BLEDataProtocol;
import com.tallefen.car.content.BTCGAppClient;
import com.tallefen.car.content.BTProtocol;
import com.tallefen.car.content.HttpResponseHandler;
import com.tallefen.car.db.CarWizardDBHelper;
import com.tallefen.car.model.BTDataRes;
import com.tallefen.car.model.CGDevice;
import com.tallefen.car.util.ToastUtil;
import com.tallefen.car.util.ToastUtil.Position;

import org.apache.http.Header;

import java.util.Arrays;

public abstract class BTBaseActivity extends ThemeOneBaseActivity implements BluetoothSPPDelegate {
	/**
	 * Result code set when setStatus closes the activity because the connection is not up.
	 */
	public final static int RESULT_FINISH_ACTIVITY = 1111;
	public static final int SEND_INTERVAL_TIME = 300;
	protected CGDevice mDevice;

	@Override
	protected void setStatus(CharSequence status) {
		// Any status other than the exact connected string shows a disconnect toast, sets
		// RESULT_FINISH_ACTIVITY and finishes. That includes the in-progress and failure strings
		// the callbacks below pass in.
		if (!"已连接".equals(status)) {
			ToastUtil.showErrorToast(BTBaseActivity.this, "连接已经断开", Position.MID);
			setResult(RESULT_FINISH_ACTIVITY);
			finish();
		}
	}

	protected void uploadData() {
		// 只有需要上传数据到服务器的时候才执行它的实现
		if (createUploadData() != null) {
			BTCGAppClient.upData(CarWizardDBHelper.getInstance().getCarWizardUserFromTable().getmUserKey(), "0", createUploadData(),
					new HttpResponseHandler<BTDataRes>() {

						@Override
						public void onStart() {
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers, String content, BTDataRes res) {
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, Throwable e, String content, BTDataRes res) {
						}
					});
		}
	}

	protected abstract String createUploadData();

	@Override
	protected void onStart() {
		super.onStart();

	}

	protected void authFailure() {
	}

	/**
	 * Bytes 18 and 19 are matched against 0x96 and 0x00, and byte 20 then holds the status, where
	 * 0 means authorized. A matching frame needs at least 23 bytes: with 23, copyOfRange(20, 21)
	 * yields one byte, while 22 gives an empty array and throws. Frames under 18 bytes throw at
	 * the first copy. Either exception is caught in onDataReceived, so parseMCU is skipped for
	 * that frame.
	 */
	private void bt2_1Handler(byte[] buffer) {
		byte[] dataTmp = Arrays.copyOfRange(buffer, 18, 20);
		if (((dataTmp[0] & 0xff) == 0x96) && ((dataTmp[1] & 0xff) == 0x00)) {

			byte status = Arrays.copyOfRange(buffer, 20, buffer.length - 2)[0];
			if (status == 0x00) {
				authOK();
			} else {
				ToastUtil.showErrorToast(getApplicationContext(), "蓝牙授权失败", Position.MID);
				// Auto-connect is stopped before the subclass failure hook runs.
				BluetoothProxy.getInstance().stopAutoConnect(BTBaseActivity.this);
				authFailure();

			}
		}
		parseMCU(buffer);
	}

	protected abstract void authOK();

	@Override
	public void needEnableBT() {
		Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
		// Request code 0x181 must match the case handled in onActivityResult.
		startActivityForResult(intent, 0x181);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ALLOW_ENTER = true;
		switch (requestCode) {
		case 0x181:
			// If the user accepts enabling Bluetooth, the subclass reconnects. If they refuse, the
			// activity closes.
			if (resultCode == RESULT_OK) {
				connect();
			} else {
				ToastUtil.showErrorToast(getApplicationContext(), "蓝牙未启用", Position.TOP);
				finish();
			}
			break;

		default:
			break;
		}
	}

	protected abstract void connect();

	@Override
	public void bluetoothUnAvailable() {
		ToastUtil.showErrorToast(getApplicationContext(), "当前设备不支持蓝牙连接", Position.TOP);
		finish();
	}

	@Override
	public void onAutoConnectionStarted() {
		setStatus("连接中...");
		setRefreshing(true);
		ToastUtil.showInfoToast(getApplicationContext(), "开始连接蓝牙设备", Position.TOP);
		notConnected();
		enableRefresh();
	}

	@Override
	public void onDeviceConnected(String address, String name) {
		// No success toast for an empty address or the literal string "connected", but the status
		// still becomes connected.
		if (!TextUtils.isEmpty(address) && !address.equals("connected")) {
			ToastUtil.showSuccessToast(getApplicationContext(), "连接成功", Position.TOP);
		}
		setStatus("已连接");
		setRefreshing(false);
		disableRefresh();
	}

	@Override
	public void onDeviceConnectionFailed() {
		enableRefresh();
	}

	@Override
	public void onDeviceCreateFailed() {
		setStatus("连接失败");
		setRefreshing(false);
		Toast.makeText(this, "创建蓝牙设备失败", Toast.LENGTH_SHORT).show();
		enableRefresh();
	}

	@Override
	public void onDeviceDisconnected() {
		setStatus("连接丢失");
		setRefreshing(false);
		notConnected();
		enableRefresh();
	}

	@Override
	public void onDeviceClosed() {
		// Reuses the disconnect status and refresh updates before adding its own toast.
		onDeviceDisconnected();
		ToastUtil.showInfoToast(getApplicationContext(), "蓝牙被关闭了", Position.TOP);
		enableRefresh();

	}

	@Override
	public void onDeviceDisconnectedForTimeOut() {
		onDeviceDisconnected();
		ToastUtil.showWarnToast(getApplicationContext(), "没有数据传输，自动断开蓝牙连接", Position.TOP);
		// The pull-down hint is delayed one second so it follows the timeout warning. The
		// no-argument Handler binds to the calling thread's Looper, so this must run on a thread
		// that has one.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				ToastUtil.showInfoToast(getApplicationContext(), "下拉屏幕可以重新连接设备", Position.TOP);
			}
		}, 1000L);
		enableRefresh();
	}

	@Override
	public void onNewConnection(String spiritId, String deviceName) {
		setStatus("连接中...");
		setRefreshing(true);
		notConnected();
		enableRefresh();
	}

	@Override
	public void onStopConnect() {
	}

	@Override
	public void pairingResult(PairStatus status) {
		// Both bond success and bond failure call connect, so a failed pairing retries at once.
		// Other pair states only re-enable refresh.
		notConnected();
		if (status == PairStatus.BOND_START) {
			setStatus("开始配对");
			setRefreshing(true);
			ToastUtil.showInfoToast(getApplicationContext(), "开始配对", Position.TOP);
		} else if (status == PairStatus.BOND_OK) {
			setStatus("配对成功");
			setRefreshing(false);
			ToastUtil.showSuccessToast(getApplicationContext(), "配对成功", Position.TOP);
			connect();
		} else if (status == PairStatus.BOND_FAIL) {
			setStatus("配对失败，重试中...");
			setRefreshing(false);
			ToastUtil.showErrorToast(getApplicationContext(), "配对失败", Position.TOP);
			connect();
		}
	}

	@Override
	public void startScan(String spiritId) {
		ToastUtil.showInfoToast(BTBaseActivity.this, "正在搜索爱车...", Position.TOP);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with addDelegate in onResume so a paused activity receives no proxy callbacks.
		BluetoothProxy.getInstance().removeDelegate(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		BluetoothProxy.getInstance().addDelegate(this);
	}

	void notConnected() {
		enableRefresh();
	}

	@Override
	protected void onActionScreenOff() {
		super.onActionScreenOff();
		// Turning the screen off closes this activity.
		finish();
	}

	@Override
	public void notFind(String spiritId) {
		ToastUtil.showWarnToast(BTBaseActivity.this, "没有找到爱车，请靠近车附近", Position.TOP);
	}

	@Override
	public void onDataReceived(final byte[] buffer, final Bundle bleData) {
		// Exceptions from either handler, such as a too-short frame, are printed and dropped.
		try {
			// A null Bundle marks classic-link data. BLE data carries its characteristic uuid in
			// the Bundle.
			if (bleData == null) {
				bt2_1Handler(buffer);
			} else {
				bleHandler(bleData, buffer);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	protected abstract void parseMCU(byte[] buffer);

	private void bleHandler(final Bundle bleData, final byte[] valueBytes) {
		String uuid = bleData.getString("uuid");
		bleData.getString("dataFrom");
		// A null value skips everything, including parseBLE_MCU. A null uuid would throw at
		// equals.
		if (valueBytes != null) {
			if (uuid.equals(CGGattAttributes.SPIRIT_AUTH_CODE)) {
				// An auth reply needs 7 bytes: a result code in byte 0 and six random bytes. Codes
				// outside 0 to 4 match no case and do nothing.
				if (valueBytes.length >= 7) {
					switch (valueBytes[0]) {
					case 0:
						// 同步钥匙列表
						byte[] randomBytes = Arrays.copyOfRange(valueBytes, 1, 7);
						// On success the six random bytes and the device serial go into the
						// key-list sync. mDevice must be non-null here.
						BTProtocol.syncKeyList((byte) 0x01, (byte) 0x00, randomBytes, mDevice.getSpiritSn());
						authOK();
						break;
					case 1:
						ToastUtil.showErrorToast(BTBaseActivity.this, "鉴权码错误", Position.MID);
						BluetoothProxy.getInstance().stopAutoConnect(BTBaseActivity.this);
						break;
					case 2:
						ToastUtil.showErrorToast(BTBaseActivity.this, "鉴权码过期", Position.MID);
						BluetoothProxy.getInstance().stopAutoConnect(BTBaseActivity.this);
						break;
					case 3:
						ToastUtil.showErrorToast(BTBaseActivity.this, "需要新的鉴权码", Position.MID);
						BluetoothProxy.getInstance().stopAutoConnect(BTBaseActivity.this);
						break;
					case 4:
						ToastUtil.showErrorToast(BTBaseActivity.this, "钥匙列表已满", Position.MID);
						BluetoothProxy.getInstance().stopAutoConnect(BTBaseActivity.this);
						break;
					}
				} else {
					ToastUtil.showErrorToast(BTBaseActivity.this, "鉴权失败", Position.MID);
					BluetoothProxy.getInstance().stopAutoConnect(BTBaseActivity.this);
				}

			} else if (uuid.equals(CGGattAttributes.SPIRIT_WRT_PARAM)) {

				BLEDataProtocol data = new BLEDataProtocol(valueBytes);
				// For parameter-write replies, index 10 with first payload byte 1 reports a key
				// sync failure. An empty payload is reported as bad data.
				if (data.getOrg().length > 0) {
					switch (data.getIndex()) {
					case 10:
						if (data.getOrg()[0] == 0x01) {
							ToastUtil.showErrorToast(BTBaseActivity.this, "钥匙同步失败", Position.MID);
						}
						break;
					}
				} else {
					ToastUtil.showErrorToast(BTBaseActivity.this, "数据异常", Position.MID);
				}

			}
			// Values from recognised and other characteristics are all forwarded to the subclass.
			parseBLE_MCU(bleData, valueBytes);
		}
	}

	protected abstract void parseBLE_MCU(Bundle bleData, byte[] valueBytes);

}
