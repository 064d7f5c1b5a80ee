package com.tallefen.car.activity;

import android.widget.CompoundButton;

/**
 * Keeps the stored switch state, the spinner's enabled state and the status label in step with the
 * switch.
 */
class PasswordManagerActivity$1 implements CompoundButton.OnCheckedChangeListener {
    final PasswordManagerActivity activity;

    PasswordManagerActivity$1(PasswordManagerActivity passwordmanageractivity)
    {
        activity = passwordmanageractivity;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundbutton, boolean flag)
    {
        // The state is saved before the UI is updated, so getGuestPSWState already returns the new
        // value.
        PasswordManagerActivity.setGuestPSWSwitch(activity, flag);
        if(flag)
        {
            activity.spinner.setEnabled(true);
            activity.gpcLockStatus.setText("\u5DF2\u5F00\u542F");
        } else
        {
            activity.spinner.setEnabled(false);
            activity.gpcLockStatus.setText("\u5DF2\u5173\u95ED");
        }
    }
}
