/*
 * Builds another car test screen. The car container is sized to the screen width at the image's
 * 1405:1084 ratio, and the two beam icons are placed at fixed proportional offsets on it. It binds
 * the indicator views and keeps the same single-animator startAni/stopAni pair as the other test
 * fragments.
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
import android.widget.RelativeLayout;

import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.tallefen.car.R;

public class AdvancedTestFragment4 extends Fragment implements
        CompoundButton.OnCheckedChangeListener {

    ImageView ic_high_beam;
    ImageView ic_low_beam;
    RelativeLayout car_layout;
    ImageView ind_left;
    ImageView ind_right;
    /**
     * The current blink animator, or null when nothing is animating.
     */
    ObjectAnimator oa;

    public static Fragment newInstance() {
        return new AdvancedTestFragment4();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.advanced_test_4, container, false);
        car_layout = (RelativeLayout) rootView.findViewById(R.id.car_layout);
        ic_high_beam = (ImageView) rootView.findViewById(R.id.ic_high_beam);
        ic_low_beam = (ImageView) rootView.findViewById(R.id.ic_low_beam);
        ind_left = (ImageView) rootView.findViewById(R.id.ind_left);
        ind_right = (ImageView) rootView.findViewById(R.id.ind_right);

        WindowManager wm = (WindowManager) getActivity().getWindowManager();
        Point size = new Point();
        wm.getDefaultDisplay().getSize(size);
        int screen_width = size.x;
        int screen_height = size.y;

        // Scale the 1405x1084 car image to the screen width and place the beam icons on it
        LinearLayout.LayoutParams car = new LinearLayout.LayoutParams(screen_width, screen_width * 1084 / 1405);

        // The cast relies on the beam icon's parent being a RelativeLayout.
        RelativeLayout.LayoutParams light_param = (RelativeLayout.LayoutParams) ic_high_beam.getLayoutParams();

        // On a 480-pixel screen the car is 480*1084/1405 = 370 high, so leftMargin = 480*940/1405
        // = 321 and topMargin = 370*250/1084 = 85.
        light_param.leftMargin = car.width * 940 / 1405;
        light_param.topMargin = car.height * 250 / 1084;

        ic_high_beam.setLayoutParams(light_param);


        RelativeLayout.LayoutParams lowbeam_param = (RelativeLayout.LayoutParams) ic_low_beam.getLayoutParams();

        // For 480 pixels: 480*993/1405 = 339, just right of the high beam.
        lowbeam_param.leftMargin = car.width * 993 / 1405;
        lowbeam_param.topMargin = car.height * 250 / 1084;

        ic_low_beam.setLayoutParams(lowbeam_param);

        // The margins above were derived from this size before it is applied to the container.
        car_layout.setLayoutParams(car);

        return rootView;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    }

    void startAni(View v) {
        // Cancelling first guarantees only one animator is alive at a time.
        stopAni();
        // A 500 ms fade-in, reversed forever, makes the view blink once per second.
        oa = ObjectAnimator.ofFloat(v, "alpha", 0f, 1f);
        oa.setDuration(500);
        oa.setRepeatMode(ValueAnimator.REVERSE);
        oa.setRepeatCount(ObjectAnimator.INFINITE);
        oa.start();
    }

    void stopAni() {
        if (oa != null) {
            oa.cancel();
            // The null reset lets stopAni be called repeatedly.
            oa = null;
        }
    }
}
