/*
 * Progress indicator of up to three steps, each a marker view with a label, joined by two line
 * views. The child views are looked up after inflation, so setStepCounts and showStep need
 * inflation first. showStep marks every step up to the given one active and the rest unable by
 * swapping backgrounds and text colours. setStepCounts only hides or shows the third step and its
 * line.
 */
package com.tallefen.car.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tallefen.car.R;

public class StepView extends LinearLayout {
	private View stepView1, stepView2, stepView3;
	private View line1, line2;
	private TextView stepTextView1, stepTextView2, stepTextView3;
	public static final int STEP_ONE = 1;
	public static final int STEP_TWO = 2;
	public static final int STEP_THREE = 3;

	public static final int COUNT_TWO = 2;
	public static final int COUNT_THREE = 3;

	public StepView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StepView(Context context) {
		super(context);
	}

	/**
	 * Step one has no line before it, so only its marker and label change.
	 */
	private void changeOneToActive() {
		stepView1.setBackgroundResource(R.drawable.step_three_active);
		stepTextView1.setTextColor(getResources().getColor(
				R.color.step_active_color));
	}

	private void changeOneToUnable() {
		stepView1.setBackgroundResource(R.drawable.step_three_unable);
		stepTextView1.setTextColor(getResources().getColor(
				R.color.step_unable_color));
	}

	/**
	 * Steps two and three also recolour the line leading into them: line1 for step two and line2
	 * for step three.
	 */
	private void changeThreeToActive() {
		line2.setBackgroundColor(getResources().getColor(
				R.color.step_active_color));
		stepView3.setBackgroundResource(R.drawable.step_three_active);
		stepTextView3.setTextColor(getResources().getColor(
				R.color.step_active_color));
	}

	private void changeThreeToUnable() {
		line2.setBackgroundColor(getResources().getColor(
				R.color.step_unable_color));
		stepView3.setBackgroundResource(R.drawable.step_three_unable);
		stepTextView3.setTextColor(getResources().getColor(
				R.color.step_unable_color));
	}

	private void changeTwoToActive() {
		line1.setBackgroundColor(getResources().getColor(
				R.color.step_active_color));
		stepView2.setBackgroundResource(R.drawable.step_three_active);
		stepTextView2.setTextColor(getResources().getColor(
				R.color.step_active_color));
	}

	private void changeTwoToUnable() {
		line1.setBackgroundColor(getResources().getColor(
				R.color.step_unable_color));
		stepView2.setBackgroundResource(R.drawable.step_three_unable);
		stepTextView2.setTextColor(getResources().getColor(
				R.color.step_unable_color));
	}

	@Override
	protected void onFinishInflate() {
		stepView1 = findViewById(R.id.step_one_view);
		stepView2 = findViewById(R.id.step_two_view);
		stepView3 = findViewById(R.id.step_three_view);
		stepTextView1 = (TextView) findViewById(R.id.step_one_tv);
		stepTextView2 = (TextView) findViewById(R.id.step_two_tv);
		stepTextView3 = (TextView) findViewById(R.id.step_three_tv);
		line1 = findViewById(R.id.line1);
		line2 = findViewById(R.id.line2);
	}

	/**
	 * Only 2 and 3 are acted on, and any other count leaves visibility as it was. Hiding step
	 * three does not change its colours.
	 */
	public void setStepCounts(int counts) {
		if (counts == COUNT_TWO) {
			stepView3.setVisibility(View.GONE);
			stepTextView3.setVisibility(View.GONE);
			line2.setVisibility(View.GONE);
		} else if (counts == COUNT_THREE) {
			stepView3.setVisibility(View.VISIBLE);
			stepTextView3.setVisibility(View.VISIBLE);
			line2.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Steps outside 1 to 3 fall to default and change nothing.
	 */
	public void showStep(int step) {
		switch (step) {
		case STEP_ONE:
			stepOne();
			break;
		case STEP_TWO:
			stepTwo();
			break;
		case STEP_THREE:
			stepThree();
			break;

		default:
			break;
		}
	}

	/**
	 * Every step is set each time, so going back from step three to step one resets steps two and
	 * three.
	 */
	private void stepOne() {
		changeOneToActive();
		changeTwoToUnable();
		changeThreeToUnable();
	}

	private void stepTwo() {
		changeOneToActive();
		changeTwoToActive();
		changeThreeToUnable();
	}

	/**
	 * This runs even when setStepCounts(2) has hidden step three, so its hidden views are still
	 * recoloured.
	 */
	private void stepThree() {
		changeOneToActive();
		changeTwoToActive();
		changeThreeToActive();
	}
}
