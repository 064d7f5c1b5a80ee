/*
 * Draws a grey ring in the largest square centred inside the padding, a blue arc over it, and one
 * line of centred text. The progress field serves two modes. When not spinning, it is the arc's
 * sweep in degrees from twelve o'clock. When spinning, it is the start of a fixed arc that each
 * draw advances before scheduling the next draw.
 */
package com.tallefen.car.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形进度轮：进度以角度表示（0-360），中间显示一行文字；spin() 让一段圆弧转动，直到 stopSpinning()。
 */
public class MyProgressWheel extends View {

    private static final int SPIN_ARC = 90;
    /**
     * Degrees added per frame: at one frame per 16 ms, a full turn takes 60 frames, about one
     * second.
     */
    private static final int SPIN_STEP = 6;

    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF circleBounds = new RectF();

    private int progress;
    private String text = "";
    private boolean spinning;

    public MyProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(8 * density);
        rimPaint.setColor(0xFFDDDDDD);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(8 * density);
        barPaint.setColor(0xFF3F9FE0);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextSize(16 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setProgress(int degrees) {
        spinning = false;
        progress = degrees;
        invalidate();
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        invalidate();
    }

    public void spin() {
        spinning = true;
        invalidate();
    }

    public void stopSpinning() {
        spinning = false;
        progress = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke straddles its path, so the bounds are inset by half its width to keep the
        // ring inside the square.
        float half = rimPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        // Centres the square: a 300x200 area with no padding gives size 200, left 50 and top 0.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
        circleBounds.set(left + half, top + half, left + size - half, top + size - half);

        canvas.drawArc(circleBounds, 0, 360, false, rimPaint);
        if (spinning) {
            // Android measures angles from three o'clock, so -90 starts the arc at twelve.
            canvas.drawArc(circleBounds, progress - 90, SPIN_ARC, false, barPaint);
            progress = (progress + SPIN_STEP) % 360;
            postInvalidateDelayed(16);
        } else {
            canvas.drawArc(circleBounds, -90, progress, false, barPaint);
        }
        // ascent is negative and descent positive, so subtracting their mean from the centre puts
        // the middle of the text on it.
        float y = circleBounds.centerY() - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(text, circleBounds.centerX(), y, textPaint);
    }
}
