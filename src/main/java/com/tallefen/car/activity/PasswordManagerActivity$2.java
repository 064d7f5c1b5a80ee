package com.tallefen.car.activity;

import android.view.View;
import android.widget.AdapterView;

import com.tallefen.car.util.PreferenceUtils;

/**
 * Saves the chosen lock delay under LAST_LOCK_DELAY_TIME_KEY.
 */
class PasswordManagerActivity$2 implements android.widget.AdapterView.OnItemSelectedListener {
    final PasswordManagerActivity activity;

    PasswordManagerActivity$2(PasswordManagerActivity passwordmanageractivity)
    {
        activity = passwordmanageractivity;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterview, View view, int i, long l)
    {
        // i indexes delay_lock_timeValues, which must line up with the adapter's names.
        int j = activity.delay_lock_timeValues[i];
        // A table value of 0 is stored as -1. Every other value is stored as it is.
        if(j == 0)
        {
            PreferenceUtils.setSettingLong(activity, "LAST_LOCK_DELAY_TIME_KEY", -1L);
        } else
        {
            PreferenceUtils.setSettingLong(activity, "LAST_LOCK_DELAY_TIME_KEY", j);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterview)
    {
    }
}
