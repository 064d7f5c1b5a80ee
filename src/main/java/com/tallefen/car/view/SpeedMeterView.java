/*
 * Speedometer dial: after inflation the needle image is found and set to -15 degrees, and
 * setSpeedValue later animates it, so inflation must come first.
 */
package com.tallefen.car.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.nineoldandroids.animation.ObjectAnimator;
import com.tallefen.car.R;

/**
 * 速度表
 * 
 */
public class SpeedMeterView extends RelativeLayout {
	private ImageView speedValuePoint;
	private ProgressBar mProgressBar;

	public SpeedMeterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		speedValuePoint = (ImageView) findViewById(R.id.speed_point);
		speedValuePoint.setRotation(-15);
	}
	
	/**
	 * 设置当前速度
	 */
	public void setSpeedValue(double dSingleSpeed) {
		// The fraction maps to degrees over a 210-degree sweep starting at -15, truncated to int:
		// 0.5 gives 105 - 15 = 90, and 0 gives -15.
		int dValueDefault = (int) (dSingleSpeed * 210) - 15;
		ObjectAnimator anim = ObjectAnimator.ofFloat(speedValuePoint,
				"rotation", (float) dValueDefault);
		anim.setDuration(1000);
		anim.start();
	}
}
