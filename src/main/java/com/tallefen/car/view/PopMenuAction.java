/*
 * Shows a caller-supplied view in a full-width, title-less dialog at the bottom or top of the
 * screen, and tells an ActionSheetListener once when it closes. Builder collects the view, the
 * position and the outside-touch setting. Its show() copies them straight into a new fragment's
 * fields and adds the fragment under the tag "PopMenuAction". Those fields are not saved, so a
 * recreated instance has no view and onCreate turns dialog display off. onCancel sets isCancel
 * before onDismiss reads it, and that decides the flag the listener receives.
 */
package com.tallefen.car.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

/**
 * 弹出菜单：把调用方给的视图放在屏幕底部（from 为 1）或顶部（其他值）的对话框里显示。
 * 点击外部或返回键关闭时 onDismiss 的 isCancel 为 true，调用 dismiss() 关闭时为 false。
 */
public class PopMenuAction extends DialogFragment {

    private View mContentView;
    /**
     * 1 puts the dialog at the bottom; every other value, including the Builder's default 0, puts
     * it at the top.
     */
    private int mFrom;
    private boolean mCancelableOnTouchOutside;
    private ActionSheetListener mListener;
    private boolean isCancel;
    /**
     * Guards the listener so that one instance reports its closing at most once.
     */
    private boolean dismissed;

    public interface ActionSheetListener {
        void onOtherButtonClick(PopMenuAction actionSheet, int index);

        void onDismiss(PopMenuAction actionSheet, boolean isCancel);
    }

    public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
        return new Builder(fragmentManager);
    }

    public void setActionSheetListener(ActionSheetListener listener) {
        mListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 重建后没有内容视图，不再显示
        if (mContentView == null) {
            setShowsDialog(false);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout container = new LinearLayout(getActivity());
        container.setOrientation(LinearLayout.VERTICAL);
        // The content view must have no parent yet; Android refuses to add a child that already
        // has one.
        container.addView(mContentView);
        dialog.setContentView(container);
        // A transparent window background leaves only the content view's own background visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setGravity(mFrom == 1 ? Gravity.BOTTOM : Gravity.TOP);
        dialog.setCanceledOnTouchOutside(mCancelableOnTouchOutside);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null) {
            // Set in onStart, once the dialog's window exists, so the menu spans the screen width
            // and is only as tall as its content.
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Set before super so the flag is already true when the cancelled dialog goes on to
        // dismiss and onDismiss reads it.
        isCancel = true;
        super.onCancel(dialog);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (!dismissed) {
            dismissed = true;
            if (mListener != null) {
                mListener.onDismiss(this, isCancel);
            }
        }
    }

    public static class Builder {
        private final FragmentManager mFragmentManager;
        private View mContentView;
        private int mFrom;
        private boolean mCancelableOnTouchOutside;

        Builder(FragmentManager fragmentManager) {
            mFragmentManager = fragmentManager;
        }

        public Builder setContentView(View view) {
            mContentView = view;
            return this;
        }

        public Builder setFrom(int from) {
            mFrom = from;
            return this;
        }

        public Builder setCancelableOnTouchOutside(boolean cancelable) {
            mCancelableOnTouchOutside = cancelable;
            return this;
        }

        public PopMenuAction show() {
            PopMenuAction action = new PopMenuAction();
            action.mContentView = mContentView;
            action.mFrom = mFrom;
            action.mCancelableOnTouchOutside = mCancelableOnTouchOutside;
            action.show(mFragmentManager, "PopMenuAction");
            return action;
        }
    }
}
