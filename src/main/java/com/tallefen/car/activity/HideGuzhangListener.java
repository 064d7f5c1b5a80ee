package com.tallefen.car.activity;

import android.view.View;

import com.nineoldandroids.animation.Animator;

/**
 * Listener for the fade-out in DeviceDetail.hideFaultNote: when the fade of the landscape fault
 * panel ends, the panel is set GONE, so it takes no layout space. Start, cancel and repeat do
 * nothing.
 */
class HideGuzhangListener implements Animator.AnimatorListener {
    final DeviceDetail detail;

    HideGuzhangListener(DeviceDetail detail) {
        this.detail = detail;
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        detail.guzhangBtn.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
