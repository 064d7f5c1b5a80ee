/*
 * Opens PasswordManagerActivity on click; the fragment supplies both the Intent context, via
 * getActivity(), and the startActivity call, so it must still be attached when the click arrives.
 */
package com.tallefen.car.activity.fragment;

import android.content.Intent;
import android.view.View;

import com.tallefen.car.activity.PasswordManagerActivity;

class PasswordClickListener implements View.OnClickListener {
    private final UserProfileFragment fragment;

    PasswordClickListener(UserProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.setClass(fragment.getActivity(), PasswordManagerActivity.class);
        fragment.startActivity(intent);
    }
}
