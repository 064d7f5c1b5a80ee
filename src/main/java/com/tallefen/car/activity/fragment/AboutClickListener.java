/*
 * Opens AboutActivity when its view is clicked, using the owning fragment's activity as the Intent
 * context and launching through the fragment.
 */
package com.tallefen.car.activity.fragment;

import android.content.Intent;
import android.view.View;

import com.tallefen.car.activity.AboutActivity;

class AboutClickListener implements View.OnClickListener {
    private final UserProfileFragment fragment;

    AboutClickListener(UserProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.setClass(fragment.getActivity(), AboutActivity.class);
        fragment.startActivity(intent);
    }
}
