/*
 * Copies the dialog's text into the service screen's wheel-diameter label and stores it in
 * preferences.
 */
package com.tallefen.car.activity;

import android.view.View;
import android.widget.EditText;

import com.tallefen.car.util.PreferenceUtils;

class LunJingConfirmListener implements View.OnClickListener {
    final LunJingDialogFragment dialog;
    final EditText editText;

    LunJingConfirmListener(LunJingDialogFragment lunJingDialogFragment, EditText editText) {
        this.dialog = lunJingDialogFragment;
        this.editText = editText;
    }

    @Override
    public void onClick(View v) {
        this.dialog.activity.lunjing.setText(editText.getText());
        // The label is updated before parsing. If the text is not a valid float, the label still
        // changes but the stored value stays as it was.
        try {
            PreferenceUtils.setPrefFloat(this.dialog.activity, DeviceServiceActivity.KEY_LUNJING, Float.valueOf(this.dialog.activity.lunjing.getText().toString()));
        } catch (Exception e) {

        }
        dialog.dismiss();
    }
}
