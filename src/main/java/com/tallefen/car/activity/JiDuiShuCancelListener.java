/*
 * Closes the pole-pair dialog without changing anything.
 */
package com.tallefen.car.activity;

import android.view.View;

class JiDuiShuCancelListener implements View.OnClickListener {
    final JiDuiShuDialogFragment dialog;

    JiDuiShuCancelListener(JiDuiShuDialogFragment jiDuiShuDialogFragment) {
        this.dialog = jiDuiShuDialogFragment;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
