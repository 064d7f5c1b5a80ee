/*
 * Holds one pending lock or unlock request for a device serial and carries it out at most once per
 * arming. A caller sets lockStatus, clears runned with setRunned(false), then calls run(). run()
 * sends the matching command over the Bluetooth SPP link from BluetoothProxy, passes the
 * acknowledgement result to the UI callback if one is set, and sets runned back to true.
 */
package com.tallefen.car.util;

import com.tallefen.car.bluetooth.BluetoothProxy;
import com.tallefen.car.content.BTProtocol;

public class LockTask {
	public static final int LOCK_ON = 1;
	public static final int LOCK_OFF = -1;

	private String ueSn;
	private LockStautsUiUpdateCallBack lockStautsUiUpdateCallBack;
	private int lockStatus;
	/**
	 * Starts true, so run() does nothing until setRunned(false) arms it.
	 */
	private boolean runned = true;

	public interface LockStautsUiUpdateCallBack {
		void updateLockStatusUI(int lockStatus, boolean lockCmdIsAck);
	}

	public LockTask(String ueSn) {
		super();
		this.ueSn = ueSn;
	}

	public int getLockStatus() {
		return lockStatus;
	}

	public LockStautsUiUpdateCallBack getLockStautsUiUpdateCallBack() {
		return lockStautsUiUpdateCallBack;
	}

	public String getUeSn() {
		return ueSn;
	}

	public boolean isRunned() {
		return runned;
	}

	public void run() {
		if (runned == false) {
			boolean lockCmdIsAck = false;
			// A lockStatus other than LOCK_ON or LOCK_OFF, such as the default 0, sends nothing
			// but still marks the task as run.
			switch (lockStatus) {
			case LOCK_ON:
				lockCmdIsAck = BTProtocol.requestLock(BluetoothProxy
						.getInstance().getBluetoothSPP(), ueSn);
				if (lockStautsUiUpdateCallBack != null) {
					lockStautsUiUpdateCallBack.updateLockStatusUI(LOCK_ON,
							lockCmdIsAck);
				}
				break;
				
			case LOCK_OFF:
				lockCmdIsAck = BTProtocol.requestUnlock(BluetoothProxy
						.getInstance().getBluetoothSPP(), ueSn);
				if (lockStautsUiUpdateCallBack != null) {
					lockStautsUiUpdateCallBack.updateLockStatusUI(LOCK_OFF,
							lockCmdIsAck);
				}

			default:
				break;
			}
			runned = true;
		}
	}

	public void setLockStatus(int lockStatus) {
		this.lockStatus = lockStatus;
	}

	public void setLockStautsUiUpdateCallBack(
			LockStautsUiUpdateCallBack lockStautsUiUpdateCallBack) {
		this.lockStautsUiUpdateCallBack = lockStautsUiUpdateCallBack;
	}

	public void setRunned(boolean runned) {
		this.runned = runned;
	}

	public void setUeSn(String ueSn) {
		this.ueSn = ueSn;
	}
}
