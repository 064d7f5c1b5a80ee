/*
 * Runs once, posted from DeviceDetail.initView in landscape: applies the saved theme and landscape
 * arc text sizing, then hides the fault panel at once until a fault arrives.
 */
package com.tallefen.car.activity;

import android.view.View;

class ApplyLandscapeTheme implements Runnable {
    final DeviceDetail detail;
    final int model;

    ApplyLandscapeTheme(DeviceDetail detail, int model) {
        this.detail = detail;
        this.model = model;
    }

    @Override
    public void run() {
        detail.setCurrentTheme(model);
        detail.updateLandStyle();
        detail.guzhangBtn.setAlpha(0f);
        detail.guzhangBtn.setVisibility(View.GONE);
    }
}
