/*
 * Relays every auto-lock seek bar change to the safety screen, which sends the combined lock
 * command and relabels the delay, so 90 reads as 1 minute 30 seconds.
 */
package com.tallefen.car.activity;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

class AutoLockProgressListener implements DiscreteSeekBar.OnProgressChangeListener {
    final DeviceSafetyActivity activity;

    AutoLockProgressListener(DeviceSafetyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(DiscreteSeekBar seekBar, int progress, boolean fromUser) {
        this.activity.sendLockCommand();
        this.activity.autoLockTimeTxt.setText(activity.formatAutoLockTime((short) progress));
    }
}
