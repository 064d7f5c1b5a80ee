// Stand-in for the avast dialogs library (com.avast.android.dialogs), which is not served here.
package com.avast.android.dialogs.core;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * A DialogFragment whose dialog is described by a Builder that subclasses fill in build(Builder).
 * The dialog is a plain AlertDialog; its buttons run the View.OnClickListener given for them and
 * do not close the dialog by themselves.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    private Builder mBuilder;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mBuilder = build(new Builder(getActivity()));
        return mBuilder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The buttons exist once the dialog is shown.
        mBuilder.bindButtons((AlertDialog) getDialog());
    }

    protected abstract Builder build(Builder builder);

    /**
     * The listener a click reaches: the target fragment if it implements it, else the activity.
     */
    protected <T> T getDialogListener(Class<T> type) {
        Fragment target = getTargetFragment();
        if (type.isInstance(target)) {
            return type.cast(target);
        }
        if (type.isInstance(getActivity())) {
            return type.cast(getActivity());
        }
        return null;
    }

    public static class Builder {
        private final Context mContext;
        private CharSequence mTitle;
        private CharSequence mMessage;
        private View mView;
        private CharSequence mPositiveText;
        private View.OnClickListener mPositiveListener;
        private CharSequence mNegativeText;
        private View.OnClickListener mNegativeListener;

        Builder(Context context) {
            mContext = context;
        }

        public Builder setTitle(CharSequence title) {
            mTitle = title;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            mMessage = message;
            return this;
        }

        public Builder setView(View view) {
            mView = view;
            return this;
        }

        public Builder setPositiveButton(CharSequence text, View.OnClickListener listener) {
            mPositiveText = text;
            mPositiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(CharSequence text, View.OnClickListener listener) {
            mNegativeText = text;
            mNegativeListener = listener;
            return this;
        }

        AlertDialog create() {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                    .setTitle(mTitle)
                    .setMessage(mMessage)
                    .setView(mView);
            if (mPositiveText != null) {
                builder.setPositiveButton(mPositiveText, null);
            }
            if (mNegativeText != null) {
                builder.setNegativeButton(mNegativeText, null);
            }
            return builder.create();
        }

        void bindButtons(AlertDialog dialog) {
            if (mPositiveListener != null) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(mPositiveListener);
            }
            if (mNegativeListener != null) {
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(mNegativeListener);
            }
        }
    }
}
