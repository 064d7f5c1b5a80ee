/*
 * Copies the dialog's text into the service screen's pole-pair label and stores it in preferences.
 */
package com.tallefen.car.activity;

import android.view.View;
import android.widget.EditText;

import com.tallefen.car.util.PreferenceUtils;

class JiDuiShuConfirmListener implements View.OnClickListener {
    final JiDuiShuDialogFragment dialog;
    final EditText editText;

    JiDuiShuConfirmListener(JiDuiShuDialogFragment jiDuiShuDialogFragment, EditText editText) {
        this.dialog = jiDuiShuDialogFragment;
        this.editText = editText;
    }

    @Override
    public void onClick(View v) {
        dialog.activity.jiduishu.setText(editText.getText());
        // The label is updated first. If the text does not parse as a float, for example when it
        // is empty, the exception is ignored and the stored value stays as it was.
        try {
            PreferenceUtils.setPrefFloat(dialog.activity, DeviceServiceActivity.KEY_JIDUISHU, Float.valueOf(this.dialog.activity.jiduishu.getText().toString()));
        } catch (Exception e) {
        }
        dialog.dismiss();
    }
}
