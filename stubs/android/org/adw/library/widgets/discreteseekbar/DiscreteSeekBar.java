// Stand-in for the DiscreteSeekBar library (org.adw.library.widgets.discreteseekbar), which is not served here.
package org.adw.library.widgets.discreteseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar (range from android:min / android:max, default 0..100) that reports to an
 * OnProgressChangeListener and, while dragged, shows its value above the thumb, passed through the
 * NumericTransformer if one is set.
 */
public class DiscreteSeekBar extends SeekBar {

    /**
     * onProgressChanged is called on every change of the value, from the user or from code.
     */
    public interface OnProgressChangeListener {
        void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser);

        default void onStartTrackingTouch(DiscreteSeekBar seekBar) {
        }

        default void onStopTrackingTouch(DiscreteSeekBar seekBar) {
        }
    }

    /**
     * Turns the bar's value into the number shown to the user.
     */
    public static abstract class NumericTransformer {
        public abstract int transform(int value);
    }

    private OnProgressChangeListener mListener;
    private NumericTransformer mTransformer;
    private boolean mTracking;
    private final Paint mIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DiscreteSeekBar(Context context) {
        super(context);
        init();
    }

    public DiscreteSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DiscreteSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mIndicatorPaint.setColor(Color.DKGRAY);
        mIndicatorPaint.setTextAlign(Paint.Align.CENTER);
        mIndicatorPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
        super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (mListener != null) {
                    mListener.onProgressChanged(DiscreteSeekBar.this, progress, fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mTracking = true;
                if (mListener != null) {
                    mListener.onStartTrackingTouch(DiscreteSeekBar.this);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mTracking = false;
                invalidate();
                if (mListener != null) {
                    mListener.onStopTrackingTouch(DiscreteSeekBar.this);
                }
            }
        });
    }

    public void setOnProgressChangeListener(OnProgressChangeListener listener) {
        mListener = listener;
    }

    public void setNumericTransformer(NumericTransformer transformer) {
        mTransformer = transformer;
        invalidate();
    }

    /**
     * As in the library, lifting the finger ends a drag where it is: the value is not taken again
     * from the lift point (a touch listener may have set it back meanwhile).
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean dragging = isPressed();
        int progress = getProgress();
        boolean handled = super.onTouchEvent(event);
        if (dragging && event.getActionMasked() == MotionEvent.ACTION_UP) {
            setProgress(progress);
        }
        return handled;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mTracking && getThumb() != null) {
            int value = mTransformer != null ? mTransformer.transform(getProgress()) : getProgress();
            Rect thumb = getThumb().getBounds();
            float x = getPaddingLeft() - getThumbOffset() + thumb.exactCenterX();
            float y = Math.max(mIndicatorPaint.getTextSize(), getPaddingTop() + thumb.top);
            canvas.drawText(String.valueOf(value), x, y, mIndicatorPaint);
        }
    }
}
