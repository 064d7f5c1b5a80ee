/*
 * Launches UeListActivity on click through the owning fragment, with an explicit Intent whose
 * context is the fragment's current activity at click time.
 */
package com.tallefen.car.activity.fragment;

import android.content.Intent;
import android.view.View;

import com.tallefen.car.activity.UeListActivity;

class UeListClickListener implements View.OnClickListener {
    private final UserProfileFragment fragment;

    UeListClickListener(UserProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.startActivity(new Intent(fragment.getActivity(), UeListActivity.class));
    }
}
