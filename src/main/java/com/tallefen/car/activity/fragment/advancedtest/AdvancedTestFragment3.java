/*
 * Sets up a car test screen controlled by a SwitchCompat instead of a RadioGroup. The car image is
 * sized to the screen width and the beam icons are placed by proportional margins. Switch changes
 * are routed to this fragment's own onCheckedChanged. startAni and stopAni keep a single repeating
 * alpha animator in oa.
 */
package com.tallefen.car.activity.fragment.advancedtest;

import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.tallefen.car.R;

public class AdvancedTestFragment3 extends Fragment implements
        CompoundButton.OnCheckedChangeListener {

    ImageView ic_high_beam;
    ImageView ic_low_beam;
    RelativeLayout car_layout;
    ImageView ind_left;
    ImageView ind_right;
    ObjectAnimator oa;
    SwitchCompat switch5;

    public static Fragment newInstance() {
        return new AdvancedTestFragment3();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.advanced_test_3, container, false);
        car_layout = (RelativeLayout) rootView.findViewById(R.id.car_layout);
        ic_high_beam = (ImageView) rootView.findViewById(R.id.ic_high_beam);
        ic_low_beam = (ImageView) rootView.findViewById(R.id.ic_low_beam);
        switch5 = (SwitchCompat) rootView.findViewById(R.id.switch5);
        ind_left = (ImageView) rootView.findViewById(R.id.ind_left);
        ind_right = (ImageView) rootView.findViewById(R.id.ind_right);

        // Toggles of switch5 arrive in this fragment's onCheckedChanged.
        switch5.setOnCheckedChangeListener(this);

        WindowManager wm = (WindowManager) getActivity().getWindowManager();
        Point size = new Point();
        wm.getDefaultDisplay().getSize(size);
        int screen_width = size.x;
        int screen_height = size.y;

        // Scale the 1405x1084 car image to the screen width and place the beam icons on it
        LinearLayout.LayoutParams car = new LinearLayout.LayoutParams(screen_width, screen_width * 1084 / 1405);

        // Throws ClassCastException unless the icon's layout parent is a RelativeLayout.
        RelativeLayout.LayoutParams light_param = (RelativeLayout.LayoutParams) ic_high_beam.getLayoutParams();

        // On a 1440-pixel screen the car is 1440*1084/1405 = 1111 high, so leftMargin =
        // 1440*940/1405 = 963 and topMargin = 1111*250/1084 = 256.
        light_param.leftMargin = car.width * 940 / 1405;
        light_param.topMargin = car.height * 250 / 1084;

        ic_high_beam.setLayoutParams(light_param);


        RelativeLayout.LayoutParams lowbeam_param = (RelativeLayout.LayoutParams) ic_low_beam.getLayoutParams();

        // With the 1440 example: 1440*993/1405 = 1017, at the same height as the high beam.
        lowbeam_param.leftMargin = car.width * 993 / 1405;
        lowbeam_param.topMargin = car.height * 250 / 1084;

        ic_low_beam.setLayoutParams(lowbeam_param);

        // The container gets its screen-width size only after both icon margins are computed from
        // it.
        car_layout.setLayoutParams(car);

        return rootView;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    }

    void startAni(View v) {
        // Any previous animator is cancelled first, so only one blink runs.
        stopAni();
        // Alpha runs 0 to 1 in 500 ms and then reverses indefinitely until stopAni cancels it.
        oa = ObjectAnimator.ofFloat(v, "alpha", 0f, 1f);
        oa.setDuration(500);
        oa.setRepeatMode(ValueAnimator.REVERSE);
        oa.setRepeatCount(ObjectAnimator.INFINITE);
        oa.start();
    }

    void stopAni() {
        if (oa != null) {
            oa.cancel();
            // Clearing the reference makes the next stopAni a no-op.
            oa = null;
        }
    }
}
