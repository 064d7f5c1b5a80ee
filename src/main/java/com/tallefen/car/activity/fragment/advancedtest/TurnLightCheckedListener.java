/*
 * Turns the turn_light RadioGroup selection into a blinking indicator on AdvancedTestFragment2,
 * showing one arrow and hiding the other. It relies on the fragment's startAni/stopAni to keep
 * only one animator alive.
 */
package com.tallefen.car.activity.fragment.advancedtest;

import android.view.View;
import android.widget.RadioGroup;

import com.tallefen.car.R;

class TurnLightCheckedListener implements RadioGroup.OnCheckedChangeListener {
    private final AdvancedTestFragment2 fragment;

    TurnLightCheckedListener(AdvancedTestFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.turn_light_off:
                // The blink is stopped before hiding, since the repeating animator would otherwise
                // keep running on a hidden view.
                fragment.stopAni();
                fragment.ind_left.setVisibility(View.GONE);
                fragment.ind_right.setVisibility(View.GONE);
                break;

            case R.id.turn_light_right:
                // Alpha starts at 0 so the arrow does not appear fully opaque before the fade-in
                // starts. startAni also cancels any blink still running on the left arrow.
                fragment.ind_right.setAlpha(0f);
                fragment.ind_right.setVisibility(View.VISIBLE);
                fragment.ind_left.setVisibility(View.GONE);
                fragment.startAni(fragment.ind_right);
                break;

            case R.id.turn_light_left:
                // Mirror of the right case: a prior right-arrow blink is cancelled inside startAni
                // and that arrow is hidden.
                fragment.ind_left.setAlpha(0f);
                fragment.ind_left.setVisibility(View.VISIBLE);
                fragment.ind_right.setVisibility(View.GONE);
                fragment.startAni(fragment.ind_left);
                break;
        }
    }
}
