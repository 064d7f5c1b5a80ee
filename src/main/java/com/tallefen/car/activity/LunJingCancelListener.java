/*
 * Closes the wheel-diameter dialog without changing anything.
 */
package com.tallefen.car.activity;

import android.view.View;

class LunJingCancelListener implements View.OnClickListener {
    final LunJingDialogFragment dialog;

    LunJingCancelListener(LunJingDialogFragment lunJingDialogFragment) {
        this.dialog = lunJingDialogFragment;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
