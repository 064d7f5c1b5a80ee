/*
 * Sends queued Bluetooth SPP writes one at a time on the thread of the Looper it is built with,
 * and keeps sends at least SEND_INTERVAL ms apart. A BT2_1_DATA_SEND message carries the bytes in
 * obj. The handler fetches the shared BluetoothSPP from BluetoothProxy and skips the message when
 * either the bytes or the connection is null.
 */
package com.tallefen.car.content;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import app.akexorcist.bluetoothspp.BluetoothSPP;

import com.orhanobut.logger.Logger;
import com.tallefen.car.bluetooth.BluetoothProxy;

public class BTDataSendHandler extends Handler {

	public static final int BT2_1_DATA_SEND = 100;

	/**
	 * This starts at 0, so the first message never waits.
	 */
	private long lastSendTime;
	public static final int SEND_INTERVAL = 100;

	public BTDataSendHandler(Looper looper) {
		super(looper);
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case BT2_1_DATA_SEND:
			byte[] data = (byte[]) msg.obj;
			if (data != null) {
				BluetoothSPP bluetoothSPP = BluetoothProxy.getInstance().getBluetoothSPP();
				if (bluetoothSPP != null) {
					// For example, a send at 1000 ms and a new message at 1030 ms give 30, so the
					// thread sleeps 70 ms. A negative value skips the wait. The sleep blocks the
					// looper thread, so later messages queue behind it.
					long sleep = System.currentTimeMillis() - lastSendTime;
					// keep at least SEND_INTERVAL ms between two sends
					if (sleep >= 0 && sleep < SEND_INTERVAL) {
						Logger.d("BTDataSendHandler:sleep="+sleep);
						sleep = SEND_INTERVAL - sleep;
						try {
							Thread.sleep(sleep);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					if (bluetoothSPP.send(data)) {
						// The time is updated only when send reports success, so a failed send
						// leaves the spacing counted from the last good one.
						lastSendTime = System.currentTimeMillis();
						Log.d("btsend", "------lastSendTime:" + lastSendTime);
					}

				}
			}
			break;
		}
	}

}
