/*
 * Runs once, posted from DeviceDetail.initView in portrait: sets the speed arc's finished stroke
 * and its text to the green progress color after initView returns.
 */
package com.tallefen.car.activity;

import com.tallefen.car.R;

class ApplyPortraitColors implements Runnable {
    final DeviceDetail detail;

    ApplyPortraitColors(DeviceDetail detail) {
        this.detail = detail;
    }

    @Override
    public void run() {
        detail.arc_progress.setFinishedStrokeColor(detail.getResources().getColor(R.color.green_progress));
        detail.arc_progress.setTextColor(detail.getResources().getColor(R.color.green_progress));
    }
}
