// Stand-in for the HoloCircularProgressBar library (com.pascalwelsch.holocircularprogressbar), which is not served here.
package com.pascalwelsch.holocircularprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * A ring with an arc over it, clockwise from the top, for a progress from 0 to 1.
 */
public class HoloCircularProgressBar extends View {

    private static final int RING_COLOR = 0x33000000;
    private static final int DEFAULT_PROGRESS_COLOR = 0xff33b5e5;

    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mCircleBounds = new RectF();
    private float mStrokeWidth;
    private float mProgress;

    public HoloCircularProgressBar(Context context) {
        super(context);
        init();
    }

    /**
     * Attributes from XML are ignored in this stub, unlike the library, which reads its own
     * attributes such as stroke width and progress color from them; here the stroke is always 10
     * dp and the colors start fixed.
     */
    public HoloCircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HoloCircularProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mStrokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                getResources().getDisplayMetrics());
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(mStrokeWidth);
        mRingPaint.setColor(RING_COLOR);
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeWidth(mStrokeWidth);
        mProgressPaint.setColor(DEFAULT_PROGRESS_COLOR);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float radius = (Math.min(width, height) - mStrokeWidth) / 2;
        float centerX = getPaddingLeft() + width / 2;
        float centerY = getPaddingTop() + height / 2;
        mCircleBounds.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        canvas.drawOval(mCircleBounds, mRingPaint);
        canvas.drawArc(mCircleBounds, -90, 360 * mProgress, false, mProgressPaint);
    }

    public float getProgress() {
        return mProgress;
    }

    public void setProgress(float progress) {
        mProgress = progress;
        invalidate();
    }

    public int getProgressColor() {
        return mProgressPaint.getColor();
    }

    public void setProgressColor(int color) {
        mProgressPaint.setColor(color);
        invalidate();
    }

    public float getCircleStrokeWidth() {
        return mStrokeWidth;
    }
}
