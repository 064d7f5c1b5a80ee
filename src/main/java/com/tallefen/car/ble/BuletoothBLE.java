package com.tallefen.car.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import app.akexorcist.bluetoothspp.BluetoothSPP.AutoConnectionListener;
import app.akexorcist.bluetoothspp.BluetoothSPP.OnDataReceivedListener;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * BLE link to one vehicle or Bluetooth key at a known address. autoConnect connects GATT,
 * discovers the SPIRIT_SERVICE, switches on every notifying characteristic (CCC descriptor) one
 * after another, and only then reports onDeviceConnected. Reads and notifications reach the data
 * listener on the main thread with a bundle: "uuid" = characteristic UUID, "dataFrom" = "READ" or
 * "NOTIFY". A failed or lost link is reported once and not retried; the screens reconnect.
 */
public class BuletoothBLE {
	// same values as BluetoothSPP.getConnectState: 1 connecting, 2 connected
	private static final int STATE_NONE = 0;
	private static final int STATE_CONNECTING = 1;
	private static final int STATE_CONNECTED = 2;

	public String currentAddress;
	private Context mContext;
	private BluetoothAdapter mAdapter;
	private AutoConnectionListener mConnectionListener;
	private OnDataReceivedListener mDataListener;
	// GATT callbacks come on a binder thread; everything they do is posted here
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private volatile BluetoothGatt mGatt;
	private volatile int mState = STATE_NONE;
	private String mDeviceName;
	// notifying characteristics whose CCC descriptor is still to be written
	private List<BluetoothGattCharacteristic> mPendingNotify = new ArrayList<BluetoothGattCharacteristic>();

	public BuletoothBLE(Context context) {
		mContext = context;
		mAdapter = BluetoothAdapter.getDefaultAdapter();
	}

	public void setAutoConnectionListener(AutoConnectionListener listener) {
		mConnectionListener = listener;
	}

	public void setOnDataReceivedListener(OnDataReceivedListener listener) {
		mDataListener = listener;
	}

	public boolean isBluetoothAvailable() {
		return mAdapter != null;
	}

	public boolean isBluetoothEnabled() {
		return mAdapter != null && mAdapter.isEnabled();
	}

	public boolean isConnected() {
		return mState == STATE_CONNECTED;
	}

	public boolean isConnecting() {
		return mState == STATE_CONNECTING;
	}

	/**
	 * Connects to the device at mac (upper case, "AA:BB:..."). No scan: the address is known.
	 */
	public void autoConnect(String mac) {
		currentAddress = mac;
		BluetoothDevice device;
		try {
			device = mAdapter.getRemoteDevice(mac);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			if (mConnectionListener != null)
				mConnectionListener.onDeviceCreateFailed();
			return;
		}
		mDeviceName = device.getName();
		mState = STATE_CONNECTING;
		if (mConnectionListener != null)
			mConnectionListener.onNewConnection(mDeviceName, mac);
		mGatt = device.connectGatt(mContext, false, mGattCallback);
		if (mGatt == null) {
			mState = STATE_NONE;
			if (mConnectionListener != null)
				mConnectionListener.onDeviceCreateFailed();
		}
	}

	public void stopAutoConnect() {
		boolean running = mGatt != null;
		close();
		currentAddress = null;
		if (running && mConnectionListener != null)
			mConnectionListener.onStopConnect();
	}

	/**
	 * Writes value to the characteristic; false when not connected, the characteristic is
	 * missing or the stack refuses the write.
	 */
	public boolean write(String charUuid, byte[] value) {
		BluetoothGatt gatt = mGatt;
		BluetoothGattCharacteristic characteristic = getCharacteristic(gatt, charUuid);
		if (characteristic == null)
			return false;
		characteristic.setValue(value);
		return gatt.writeCharacteristic(characteristic);
	}

	/**
	 * Asks for the characteristic's value; it arrives through onDataReceived with "dataFrom" =
	 * "READ".
	 */
	public boolean read(String charUuid) {
		BluetoothGatt gatt = mGatt;
		BluetoothGattCharacteristic characteristic = getCharacteristic(gatt, charUuid);
		return characteristic != null && gatt.readCharacteristic(characteristic);
	}

	private BluetoothGattCharacteristic getCharacteristic(BluetoothGatt gatt, String charUuid) {
		if (gatt == null || mState != STATE_CONNECTED)
			return null;
		BluetoothGattService service = gatt.getService(UUID.fromString(CGGattAttributes.SPIRIT_SERVICE));
		return service == null ? null : service.getCharacteristic(UUID.fromString(charUuid));
	}

	private void close() {
		BluetoothGatt gatt = mGatt;
		mGatt = null;
		mState = STATE_NONE;
		mPendingNotify.clear();
		if (gatt != null) {
			gatt.disconnect();
			gatt.close();
		}
	}

	private void fail() {
		close();
		if (mConnectionListener != null)
			mConnectionListener.onDeviceConnectionFailed();
	}

	private void connectionStateChanged(BluetoothGatt gatt, int status, int newState) {
		if (gatt != mGatt)
			return;
		if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
			if (mState == STATE_CONNECTING && !gatt.discoverServices())
				fail();
		} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
			if (mState == STATE_CONNECTED) {
				close();
				if (mConnectionListener != null)
					mConnectionListener.onDeviceDisconnected();
			} else {
				fail();
			}
		}
	}

	private void servicesDiscovered(BluetoothGatt gatt, int status) {
		if (gatt != mGatt)
			return;
		BluetoothGattService service = status == BluetoothGatt.GATT_SUCCESS
				? gatt.getService(UUID.fromString(CGGattAttributes.SPIRIT_SERVICE)) : null;
		if (service == null) {
			fail();
			return;
		}
		mPendingNotify.clear();
		for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
			if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0)
				mPendingNotify.add(characteristic);
		}
		enableNextNotification();
	}

	/**
	 * One GATT request at a time: the next descriptor is written from onDescriptorWrite. When none
	 * is left the link counts as connected.
	 */
	private void enableNextNotification() {
		if (mPendingNotify.isEmpty()) {
			mState = STATE_CONNECTED;
			if (mConnectionListener != null)
				mConnectionListener.onDeviceConnected(mDeviceName, currentAddress);
			return;
		}
		BluetoothGattCharacteristic characteristic = mPendingNotify.remove(0);
		BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString(CGGattAttributes.CLIENT_CHARACTERISTIC_CONFIG));
		if (descriptor == null || !mGatt.setCharacteristicNotification(characteristic, true)) {
			fail();
			return;
		}
		descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
		if (!mGatt.writeDescriptor(descriptor))
			fail();
	}

	private void received(final BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value, String from) {
		final byte[] data = value == null ? null : value.clone();
		final Bundle bundle = new Bundle();
		bundle.putString("uuid", characteristic.getUuid().toString());
		bundle.putString("dataFrom", from);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (gatt == mGatt && mDataListener != null)
					mDataListener.onDataReceived(data, bundle);
			}
		});
	}

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					connectionStateChanged(gatt, status, newState);
				}
			});
		}

		@Override
		public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					servicesDiscovered(gatt, status);
				}
			});
		}

		@Override
		public void onDescriptorWrite(final BluetoothGatt gatt, BluetoothGattDescriptor descriptor, final int status) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (gatt != mGatt)
						return;
					if (status == BluetoothGatt.GATT_SUCCESS)
						enableNextNotification();
					else
						fail();
				}
			});
		}

		// Android 13 and later call the forms that carry the value; older ones the value-less forms.
		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS)
				received(gatt, characteristic, value, "READ");
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS)
				received(gatt, characteristic, characteristic.getValue(), "READ");
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
			received(gatt, characteristic, value, "NOTIFY");
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			received(gatt, characteristic, characteristic.getValue(), "NOTIFY");
		}
	};
}
