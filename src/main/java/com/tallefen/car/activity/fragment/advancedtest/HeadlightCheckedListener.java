/*
 * Maps the headlight RadioGroup's selection to the visibility of the beam icons in
 * AdvancedTestFragment1, writing its package-private fields directly.
 */
package com.tallefen.car.activity.fragment.advancedtest;

import android.view.View;
import android.widget.RadioGroup;

import com.tallefen.car.R;

class HeadlightCheckedListener implements RadioGroup.OnCheckedChangeListener {
    private final AdvancedTestFragment1 fragment;

    HeadlightCheckedListener(AdvancedTestFragment1 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each case sets both icons, so the latest choice alone decides what shows, and GONE also
        // frees the icon's space. An id not listed, such as -1 when the group is cleared, leaves
        // both icons as they were.
        switch (checkedId) {
            case R.id.headlight_off:
                fragment.ic_high_beam.setVisibility(View.GONE);
                fragment.ic_low_beam.setVisibility(View.GONE);
                break;

            case R.id.headlight_high:
                fragment.ic_high_beam.setVisibility(View.VISIBLE);
                fragment.ic_low_beam.setVisibility(View.GONE);
                break;

            case R.id.headlight_low:
                fragment.ic_low_beam.setVisibility(View.VISIBLE);
                fragment.ic_high_beam.setVisibility(View.GONE);
                break;
        }
    }
}
