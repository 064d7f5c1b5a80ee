/*
 * Button handler for the recharge notice dialog. Pressing the button only dismisses the dialog.
 */
package com.tallefen.car.activity;

import android.content.DialogInterface;

class RechargeDialogClickListener implements DialogInterface.OnClickListener {
    final DeviceServiceActivity activity;

    RechargeDialogClickListener(DeviceServiceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
       dialog.dismiss();
    }
}
