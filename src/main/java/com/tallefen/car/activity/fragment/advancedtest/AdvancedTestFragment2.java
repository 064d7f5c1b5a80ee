/*
 * Lays out the same screen-width car image with beam icons, but here a turn_light RadioGroup
 * drives the left and right indicators through TurnLightCheckedListener. That listener calls
 * startAni and stopAni, which keep at most one infinite alpha animator in oa. onDestroyView
 * cancels that animator when the views are torn down.
 */
package com.tallefen.car.activity.fragment.advancedtest;

import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.tallefen.car.R;

public class AdvancedTestFragment2 extends Fragment implements
        CompoundButton.OnCheckedChangeListener {

    ImageView ic_high_beam;
    ImageView ic_low_beam;
    RadioGroup turn_light;
    RelativeLayout car_layout;
    ImageView ind_left;
    ImageView ind_right;
    /**
     * Holds the blink animator started for an indicator, or null when none is running.
     */
    ObjectAnimator oa;

    public static Fragment newInstance() {
        return new AdvancedTestFragment2();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.advanced_test_2, container, false);
        car_layout = (RelativeLayout) rootView.findViewById(R.id.car_layout);
        ic_high_beam = (ImageView) rootView.findViewById(R.id.ic_high_beam);
        ic_low_beam = (ImageView) rootView.findViewById(R.id.ic_low_beam);
        turn_light = (RadioGroup) rootView.findViewById(R.id.turn_light);
        ind_left = (ImageView) rootView.findViewById(R.id.ind_left);
        ind_right = (ImageView) rootView.findViewById(R.id.ind_right);

        // TurnLightCheckedListener reads ind_left and ind_right and calls startAni/stopAni, which
        // is why those views are bound before registration.
        turn_light.setOnCheckedChangeListener(new TurnLightCheckedListener(this));

        WindowManager wm = (WindowManager) getActivity().getWindowManager();
        Point size = new Point();
        wm.getDefaultDisplay().getSize(size);
        int screen_width = size.x;
        int screen_height = size.y;

        // Scale the 1405x1084 car image to the screen width and place the beam icons on it
        LinearLayout.LayoutParams car = new LinearLayout.LayoutParams(screen_width, screen_width * 1084 / 1405);

        // The icon must sit in a RelativeLayout parent for this cast to succeed.
        RelativeLayout.LayoutParams light_param = (RelativeLayout.LayoutParams) ic_high_beam.getLayoutParams();

        // Integer math truncates each step. On a 720-pixel screen the car is 720*1084/1405 = 555
        // high, leftMargin = 720*940/1405 = 481 and topMargin = 555*250/1084 = 127.
        light_param.leftMargin = car.width * 940 / 1405;
        light_param.topMargin = car.height * 250 / 1084;

        ic_high_beam.setLayoutParams(light_param);


        RelativeLayout.LayoutParams lowbeam_param = (RelativeLayout.LayoutParams) ic_low_beam.getLayoutParams();

        // With the 720 example the low beam sits at 720*993/1405 = 508, beside the high beam on
        // the same row.
        lowbeam_param.leftMargin = car.width * 993 / 1405;
        lowbeam_param.topMargin = car.height * 250 / 1084;

        ic_low_beam.setLayoutParams(lowbeam_param);

        // Applied last; the icon margins already use this computed size rather than the measured
        // one.
        car_layout.setLayoutParams(car);

        return rootView;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    }

    @Override
    public void onDestroyView() {
        // Stops a blinking indicator so the endless animator does not keep targeting a view being
        // destroyed.
        stopAni();
        super.onDestroyView();
    }

    void startAni(View v) {
        // Replacing rather than adding an animator means switching from one arrow to the other
        // cancels the first blink.
        stopAni();
        // Alpha 0 to 1 over 500 ms, reversing forever, gives a one-second blink period.
        oa = ObjectAnimator.ofFloat(v, "alpha", 0f, 1f);
        oa.setDuration(500);
        oa.setRepeatMode(ValueAnimator.REVERSE);
        oa.setRepeatCount(ObjectAnimator.INFINITE);
        oa.start();
    }

    void stopAni() {
        if (oa != null) {
            oa.cancel();
            oa = null;
        }
    }
}
