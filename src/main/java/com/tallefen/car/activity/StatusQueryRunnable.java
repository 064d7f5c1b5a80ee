package com.tallefen.car.activity;

import com.tallefen.car.bluetooth.BluetoothProxy;
import com.tallefen.car.content.BTProtocol;

/**
 * Runs on the UI thread for each StatusQueryTask tick and sends a status request over the
 * Bluetooth link, using the activity's device reached through the task.
 */
class StatusQueryRunnable implements Runnable {
    final StatusQueryTask task;

    StatusQueryRunnable(StatusQueryTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        BTProtocol.requestStatus(BluetoothProxy.getInstance().getBluetoothSPP(),
                task.detail.mDevice.getSpiritSn());
    }
}
