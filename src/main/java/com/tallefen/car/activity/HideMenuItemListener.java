package com.tallefen.car.activity;

import android.view.MenuItem;

import com.nineoldandroids.animation.Animator;

/**
 * Listener for the fade-out of the fault menu item in DeviceDetail.onCreateOptionsMenu: the item
 * is hidden only when the fade ends and not on cancel. The stored activity reference is never read
 * here.
 */
class HideMenuItemListener implements Animator.AnimatorListener {
    final DeviceDetail detail;
    final MenuItem item;

    HideMenuItemListener(DeviceDetail detail, MenuItem item) {
        this.detail = detail;
        this.item = item;
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        item.setVisible(false);
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
