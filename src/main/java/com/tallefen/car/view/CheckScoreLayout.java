/*
 * Circular score widget that drives a vehicle check. Tapping the wheel while idle checks the
 * Bluetooth link, shrinks and lifts the whole layout, swaps the static progress ring for a
 * spinning ring and asks the delegate to send the check command. The caller later reports a result
 * through setScore, which animates ring progress, score text and colour together. It then calls
 * finishCheck to swap the rings back and reset to return the layout to its centred, full-size
 * state. Which ring is visible doubles as the idle-or-checking state that onClick and setScore
 * both test.
 */
package com.tallefen.car.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pascalwelsch.holocircularprogressbar.HoloCircularProgressBar;
import com.tallefen.car.R;
import com.tallefen.car.bluetooth.BluetoothProxy;
import com.tallefen.car.util.ToastUtil;

import fr.castorflex.android.circularprogressbar.CircularProgressDrawable;

public class CheckScoreLayout extends FrameLayout implements View.OnClickListener {
    /**
     * Static ring whose progress (0 to 1) and colour carry the score; while it is VISIBLE the
     * widget counts as idle.
     */
    HoloCircularProgressBar mHoloCircularProgressBar;
    /**
     * Holds the spinning drawable during a check; when idle its drawable is cleared and the view
     * is GONE.
     */
    ImageView mCircularProgressBar;
    LinearLayout check_score_wheel, check_score_parent;
    TextView check_score, check_text;
    private Vibrator mVibrator01;
    /**
     * Must be set before any click, because onClick reads isLock without a null check.
     */
    CheckScoreLayoutDelegate delegate;

    public CheckScoreLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Fades the static ring back in and drops the spinner; it does not re-enable the wheel or move
     * the layout back, which reset does.
     */
    public void finishCheck() {
        mHoloCircularProgressBar.animate().alpha(1f);
        mHoloCircularProgressBar.setVisibility(View.VISIBLE);
        mCircularProgressBar.animate().alpha(0f);
        mCircularProgressBar.setImageDrawable(null);
        mCircularProgressBar.setVisibility(View.GONE);
    }

    public CheckScoreLayoutDelegate getDelegate() {
        return delegate;
    }

    @Override
    public void onClick(final View view) {
        // A locked delegate makes every click, including code calls with a null view, do nothing
        // at all.
        if (!delegate.isLock()) {
            mVibrator01.vibrate(50);
            // A visible static ring means no check is running, so this branch starts one.
            if (mHoloCircularProgressBar.getVisibility() == VISIBLE) {
                // Without a connection only a warning toast appears and the layout stays as it is.
                if (!BluetoothProxy.getInstance().isConnected()) {
                    ToastUtil.showWarnToast(getContext(), "蓝牙连接中...", ToastUtil.Position.MID);
                    return;
                }
                // Blocks repeat taps until reset re-enables the wheel.
                check_score_wheel.setEnabled(false);
                // Moves the layout up by an eighth of its height and halves its size, e.g. height
                // 800 gives y = -100; the listener set here replaces the one reset left on this
                // view's animator.
                animate().
                        y(-getHeight() / 8)
                        .scaleX(0.5f)
                        .scaleY(0.5f)
                        .setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {
                                // The spinner copies the static ring's current colour and stroke
                                // width so the swap looks continuous.
                                final CircularProgressDrawable d = new CircularProgressDrawable.Builder(getContext())
                                        .color(mHoloCircularProgressBar.getProgressColor())
                                        .colors(new int[]{mHoloCircularProgressBar.getProgressColor()})
                                        .sweepSpeed(1f)
                                        .strokeWidth(mHoloCircularProgressBar.getCircleStrokeWidth())
                                        .style(CircularProgressDrawable.Style.ROUNDED)
                                        .build();
                                mCircularProgressBar.setImageDrawable(d);
                                d.start();
                                mCircularProgressBar.setAlpha(0f);
                                mCircularProgressBar.setVisibility(View.VISIBLE);
                                mHoloCircularProgressBar.animate().alpha(0f);
                                mCircularProgressBar.animate().alpha(1f);

                                // A null view marks a call made from code rather than a real tap,
                                // and that flag is passed on as the command argument.
                                if (delegate != null) {
                                    delegate.sendCheckCommand(view == null);
                                }
                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {
                                mHoloCircularProgressBar.setVisibility(View.GONE);
                                // Positions the score block from the text height and header height
                                // using integer halves, e.g. text height 40 and header 100 give y
                                // = 20 - 50 = -30.
                                check_score_parent.animate().y(check_text.getHeight() / 2 - getResources().getDimensionPixelSize(R.dimen.header_height) / 2);
                                check_text.animate().alpha(0f);
                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {

                            }
                        });
            } else {
                // While a check runs, taps do nothing; only a code call with a null view resends
                // the command, always with true.
                if (view == null) {
                    if (delegate != null) {
                        delegate.sendCheckCommand(true);
                    }
                }
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Looked up once here; onClick vibrates for 50 ms on every unlocked click.
        mVibrator01 = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        mHoloCircularProgressBar = (HoloCircularProgressBar) findViewById(R.id.progress_bar);
        mCircularProgressBar = (ImageView) findViewById(R.id.circular_progress);
        check_score_wheel = (LinearLayout) findViewById(R.id.check_score_wheel);
        check_score_parent = (LinearLayout) findViewById(R.id.check_score_parent);
        check_score = (TextView) findViewById(R.id.check_score);
        check_text = (TextView) findViewById(R.id.check_text);
        check_score_wheel.setOnClickListener(this);
        // Syncs score text and ring colour to the inflated progress with no animation, e.g.
        // progress 0.75 shows 75 in orange.
        setScore((int) (mHoloCircularProgressBar.getProgress() * 100), 0);
    }

    /**
     * Undoes onClick's layout change: re-enables the wheel, restores full scale and returns the
     * layout to the vertical centre of its parent, which must be a ViewGroup.
     */
    public void reset() {
        check_score_wheel.setEnabled(true);
        // For example, a parent 1000 high and this view 600 high give y = 500 - 300 = 200.
        animate().y(((ViewGroup) getParent()).getHeight() / 2 - getHeight() / 2)
                .scaleX(1f)
                .scaleY(1f).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                mHoloCircularProgressBar.animate().alpha(1f);
                mCircularProgressBar.animate().alpha(0f);
                mHoloCircularProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The spinner is cleared only after the return animation, so it stays on screen
                // while it fades out.
                mCircularProgressBar.setImageDrawable(null);
                mCircularProgressBar.setVisibility(View.GONE);
                check_score_parent.animate().y(0);
                check_text.animate().alpha(1f);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

    }

    public void setDelegate(CheckScoreLayoutDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * The score is a percent and becomes ring progress as score / 100; animationTime 0 applies the
     * new value at once.
     */
    public void setScore(int score, int animationTime) {
        // Starts from the ring's current progress, so each call animates from wherever the last
        // one left off.
        ValueAnimator valueAnimotor = ValueAnimator.ofFloat(mHoloCircularProgressBar.getProgress(), (float) score / 100f);
        valueAnimotor.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                Float animatedValue = (Float) valueAnimator.getAnimatedValue();
                // The text truncates, so 0.839 shows 83.
                check_score.setText("" + (int) (animatedValue * 100));
                mHoloCircularProgressBar.setProgress(animatedValue);
            }
        });

        // Colour bands: 100 or above stays green, 61 to 99 is orange, 60 and below is red; e.g. 85
        // gives orange and 60 gives red.
        int color = getResources().getColor(R.color.green);
        if (score < 100 && score > 60)
            color = getResources().getColor(R.color.orange);
        else if (score <= 60)
            color = getResources().getColor(R.color.red);
        // During a check the spinner is rebuilt at once in the new colour, with no fade.
        if (mCircularProgressBar.getVisibility() == View.VISIBLE) {
            final CircularProgressDrawable d = new CircularProgressDrawable.Builder(getContext())
                    .color(color)
                    .colors(new int[]{color})
                    .sweepSpeed(1f)
                    .strokeWidth(mHoloCircularProgressBar.getCircleStrokeWidth())
                    .style(CircularProgressDrawable.Style.ROUNDED)
                    .build();
            mCircularProgressBar.setImageDrawable(d);
            d.start();
        }
        // ArgbEvaluator blends each colour channel separately, so the ring moves smoothly between
        // the two colours.
        ValueAnimator valueAnimobar = ValueAnimator.ofInt(mHoloCircularProgressBar.getProgressColor(), color);
        valueAnimobar.setEvaluator(new ArgbEvaluator());
        valueAnimobar.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // The same colour also fills the check text background, which must be a
                // GradientDrawable for this cast.
                mHoloCircularProgressBar.setProgressColor((Integer) valueAnimator.getAnimatedValue());
                ((GradientDrawable) check_text.getBackground()).setColor((Integer) valueAnimator.getAnimatedValue());
            }

        });
        AnimatorSet animationSet = new AnimatorSet();
        // Progress and colour animations start together and share one duration.
        animationSet.play(valueAnimobar).with(valueAnimotor);
        animationSet.setDuration(animationTime);
        animationSet.start();
    }

    /**
     * Callback owned by the host: sendCheckCommand is called when a check starts or is retriggered
     * from code, and isLock blocks all clicks while it returns true.
     */
    public interface CheckScoreLayoutDelegate {
        void sendCheckCommand(boolean check);

        boolean isLock();
    }
}
