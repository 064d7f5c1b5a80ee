/*
 * Builds the wheel-diameter edit dialog: a numeric field that starts with the screen's current
 * label, plus confirm and cancel buttons.
 */
package com.tallefen.car.activity;

import android.text.InputType;
import android.widget.EditText;

import com.avast.android.dialogs.core.BaseDialogFragment;
import com.avast.android.dialogs.fragment.SimpleDialogFragment;

public class LunJingDialogFragment extends SimpleDialogFragment {
    DeviceServiceActivity activity;
    @Override
    public BaseDialogFragment.Builder build(BaseDialogFragment.Builder builder) {
        // The host must be the service screen. The confirm listener reads this field.
        activity = (DeviceServiceActivity) getActivity();
        builder.setTitle("车轮直径修改");
        // Gives the confirm listener access to whatever the user typed.
        final EditText editText = new EditText(getActivity());
        editText.setText(activity.lunjing.getText());
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);

        builder.setView(editText);
        builder.setPositiveButton("确认", new LunJingConfirmListener(this,editText));
        builder.setNegativeButton("取消", new LunJingCancelListener(this));
        return builder;
    }
}
