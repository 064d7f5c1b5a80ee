/*
 * Shows a simple dialog whose body is a single blank text field, created anew each time the dialog
 * is built; show() adds a new instance through the activity's support fragment manager under the
 * shared TAG.
 */
package com.tallefen.car.activity.fragment;

import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import com.avast.android.dialogs.core.BaseDialogFragment.Builder;
import com.avast.android.dialogs.fragment.SimpleDialogFragment;

public class EditTextDialogFragment extends SimpleDialogFragment {
    public static String TAG = "jayne";

    public static void show(FragmentActivity activity) {
        EditTextDialogFragment fragment = new EditTextDialogFragment();
        fragment.show(activity.getSupportFragmentManager(), TAG);
    }

    @Override
    public Builder build(Builder builder) {
        EditText editText = new EditText(getActivity());
        builder.setView(editText);

        return builder;
    }
}
