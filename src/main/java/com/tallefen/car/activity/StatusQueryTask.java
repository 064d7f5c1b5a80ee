package com.tallefen.car.activity;

import java.util.TimerTask;

/**
 * Timer task run every REFRESH_INTERVAL ms by cycleSendStatusQuery; it moves from the timer thread
 * to the UI thread before sending.
 */
class StatusQueryTask extends TimerTask {
    final DeviceDetail detail;

    StatusQueryTask(DeviceDetail detail) {
        this.detail = detail;
    }

    @Override
    public void run() {
        detail.runOnUiThread(new StatusQueryRunnable(this));
    }
}
