/*
 * Draws a light grey track over the padded area and, from its left edge, a fill whose width is the
 * progress share of that area. The fill is green when enabled and grey when not, and each setter
 * redraws the view.
 */
package com.tallefen.car.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 电量条：进度 0-100 画成从左到右的色条；setEnable(false)（蓝牙未连接）时画成灰色。
 * 有 setProgress/getProgress，可用属性动画 "progress" 驱动。
 */
public class MyProgressBar extends View {

    private static final int MAX = 100;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int progress;
    private boolean enable = true;

    public MyProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(0xFFE5E5E5);
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        // Values outside the range are clamped: 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int right = getWidth() - getPaddingRight();
        int bottom = getHeight() - getPaddingBottom();
        canvas.drawRect(left, top, right, bottom, trackPaint);
        // The colour is chosen on every draw, so setEnable only has to invalidate.
        barPaint.setColor(enable ? 0xFF4CAF50 : 0xFFBDBDBD);
        // Multiplying before dividing keeps integer precision: a 200 px track at progress 37 fills
        // 200*37/100 = 74 px.
        canvas.drawRect(left, top, left + (right - left) * progress / MAX, bottom, barPaint);
    }
}
