/*
 * Builds the pole-pair edit dialog: a numeric text field that starts with the service screen's
 * current label text, plus confirm and cancel buttons.
 */
package com.tallefen.car.activity;

import android.text.InputType;
import android.widget.EditText;

import com.avast.android.dialogs.core.BaseDialogFragment;
import com.avast.android.dialogs.fragment.SimpleDialogFragment;

public class JiDuiShuDialogFragment extends SimpleDialogFragment {
    DeviceServiceActivity activity;

    @Override
    public BaseDialogFragment.Builder build(BaseDialogFragment.Builder builder) {
        // The cast requires the host to be the service screen. The confirm listener later reads
        // this field.
        activity = (DeviceServiceActivity) getActivity();
        builder.setTitle("电机极对数修改");
        // The field gets its input from the current label and hands it to the confirm listener.
        final EditText editText = new EditText(getActivity());
        editText.setText(this.activity.jiduishu.getText());
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);

        builder.setView(editText);
        builder.setPositiveButton("确认", new JiDuiShuConfirmListener(this, editText));
        builder.setNegativeButton("取消", new JiDuiShuCancelListener(this));
        return builder;
    }
}
