/*
 * Renders a car image scaled to the screen width and positions the high- and low-beam icons over
 * it. A headlight RadioGroup toggles those icons through HeadlightCheckedListener, which reads
 * this fragment's package-private view fields. startAni and stopAni manage a single blinking alpha
 * animation kept in oa, and onDestroyView stops it so it does not outlive the views.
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

public class AdvancedTestFragment1 extends Fragment implements
        CompoundButton.OnCheckedChangeListener {

    ImageView ic_high_beam;
    ImageView ic_low_beam;
    RadioGroup headlightRG;
    RelativeLayout car_layout;
    ImageView ind_left;
    ImageView ind_right;
    /**
     * The one running blink animator, or null; startAni replaces it and stopAni clears it.
     */
    ObjectAnimator oa;

    public static Fragment newInstance() {
        return new AdvancedTestFragment1();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.advanced_test_1, container, false);
        car_layout = (RelativeLayout) rootView.findViewById(R.id.car_layout);
        ic_high_beam = (ImageView) rootView.findViewById(R.id.ic_high_beam);
        ic_low_beam = (ImageView) rootView.findViewById(R.id.ic_low_beam);
        headlightRG = (RadioGroup) rootView.findViewById(R.id.headlight_rg);
        ind_left = (ImageView) rootView.findViewById(R.id.ind_left);
        ind_right = (ImageView) rootView.findViewById(R.id.ind_right);

        // The listener reads ic_high_beam and ic_low_beam directly, so those fields are assigned
        // above before any check change can arrive.
        headlightRG.setOnCheckedChangeListener(new HeadlightCheckedListener(this));

        WindowManager wm = (WindowManager) getActivity().getWindowManager();
        Point size = new Point();
        wm.getDefaultDisplay().getSize(size);
        int screen_width = size.x;
        int screen_height = size.y;

        // Scale the 1405x1084 car image to the screen width and place the beam icons on it
        LinearLayout.LayoutParams car = new LinearLayout.LayoutParams(screen_width, screen_width * 1084 / 1405);

        // The cast requires the icon's parent in the layout to be a RelativeLayout; otherwise it
        // throws ClassCastException.
        RelativeLayout.LayoutParams light_param = (RelativeLayout.LayoutParams) ic_high_beam.getLayoutParams();

        // Offsets come from the image's own 1405x1084 pixel grid, scaled to the computed car size.
        // Multiplying before dividing keeps integer precision. For a 1080-pixel-wide screen the
        // car is 1080*1084/1405 = 833 high, so leftMargin = 1080*940/1405 = 722 and topMargin =
        // 833*250/1084 = 192.
        light_param.leftMargin = car.width * 940 / 1405;
        light_param.topMargin = car.height * 250 / 1084;

        ic_high_beam.setLayoutParams(light_param);


        RelativeLayout.LayoutParams lowbeam_param = (RelativeLayout.LayoutParams) ic_low_beam.getLayoutParams();

        // Same row as the high beam but further right; with the 1080 example this is 1080*993/1405
        // = 763.
        lowbeam_param.leftMargin = car.width * 993 / 1405;
        lowbeam_param.topMargin = car.height * 250 / 1084;

        ic_low_beam.setLayoutParams(lowbeam_param);

        // The car size is applied after the icon margins are set. Those margins come from the
        // computed width and height, not from a measured layout.
        car_layout.setLayoutParams(car);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Cancelled before the views go away, so the infinitely repeating animator stops driving a
        // detached view.
        stopAni();
        super.onDestroyView();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    }

    void startAni(View v) {
        // Cancels any earlier animator first, so at most one view blinks at a time.
        stopAni();
        // Fades from 0 to 1 in 500 ms; REVERSE with INFINITE repeats then fades back, giving one
        // on-off cycle per second until cancelled.
        oa = ObjectAnimator.ofFloat(v, "alpha", 0f, 1f);
        oa.setDuration(500);
        oa.setRepeatMode(ValueAnimator.REVERSE);
        oa.setRepeatCount(ObjectAnimator.INFINITE);
        oa.start();
    }

    void stopAni() {
        if (oa != null) {
            oa.cancel();
            // Nulling the field makes later calls fall through the null check without cancelling
            // again.
            oa = null;
        }
    }
}
