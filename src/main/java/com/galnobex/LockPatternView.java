/*
 * Draws a 3x3 grid of dots, turns finger movement into an ordered list of crossed cells and
 * reports progress to a listener. A touch-down clears the old pattern, each move adds the cell
 * under the finger unless it is already used, and lifting the finger hands a copy of the list to
 * onPatternDetected. The pattern list and the drawn matrix are kept in step, and onDraw reads
 * both, with a colour that follows the mode set from outside. The static conversions turn each
 * cell into one digit so a pattern can be stored and compared as text.
 */
package com.galnobex;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 3x3 手势密码视图：画出九个点和手指划过的连线，按顺序记录划过的点并通知 OnPatternListener。
 * 手势用字符串保存时每个点写成一位数字 1-9（按行从左到右）。
 */
public class LockPatternView extends View {

    /**
     * 九宫格中的一个点，行列相同即相等。
     */
    public static class Cell {
        final int row;
        final int column;

        Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Cell && ((Cell) o).row == row && ((Cell) o).column == column;
        }

        @Override
        public int hashCode() {
            // Gives 0-8 for in-grid cells, one value per cell; e.g. (2,1) gives 7, one less than
            // the digit patternToString writes.
            return row * 3 + column;
        }

        @Override
        public String toString() {
            return "(" + row + "," + column + ")";
        }
    }

    public enum DisplayMode {
        Correct, Animate, Wrong
    }

    public interface OnPatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternCellAdded(List<Cell> pattern);

        void onPatternDetected(List<Cell> pattern);
    }

    private static final int COLOR_NORMAL = 0xFFB0B0B0;
    private static final int COLOR_CORRECT = 0xFF3F9FE0;
    private static final int COLOR_WRONG = 0xFFE53935;

    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * No cell appears twice during one gesture: every add also sets its drawn flag, and adds are
     * guarded by that flag.
     */
    private final ArrayList<Cell> pattern = new ArrayList<Cell>();
    private final boolean[][] drawn = new boolean[3][3];
    private OnPatternListener onPatternListener;
    private DisplayMode displayMode = DisplayMode.Correct;
    private boolean inputEnabled = true;
    /**
     * Set by the first hit cell, not by touch-down, so a gesture that hits no dot fires neither
     * onPatternStart nor onPatternDetected.
     */
    private boolean inProgress;
    /**
     * Finger position for the trailing line; -1 means no finger is down.
     */
    private float touchX = -1, touchY = -1;

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
        pathPaint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
    }

    /**
     * Each cell becomes row*3+column+1, so (0,0),(1,1),(2,2) becomes "159"; null gives an empty
     * string.
     */
    public static String patternToString(List<Cell> pattern) {
        if (pattern == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (Cell cell : pattern) {
            sb.append(cell.row * 3 + cell.column + 1);
        }
        return sb.toString();
    }

    /**
     * Each character minus '1' gives an index whose quotient and remainder by 3 are row and
     * column, e.g. '6' gives 5 and so (1,2); characters are expected to be digits 1-9 and are not
     * checked.
     */
    public static List<Cell> stringToPattern(String string) {
        List<Cell> result = new ArrayList<Cell>();
        for (int i = 0; i < string.length(); i++) {
            int index = string.charAt(i) - '1';
            result.add(new Cell(index / 3, index % 3));
        }
        return result;
    }

    public void setOnPatternListener(OnPatternListener onPatternListener) {
        this.onPatternListener = onPatternListener;
    }

    public void setDisplayMode(DisplayMode displayMode) {
        this.displayMode = displayMode;
        invalidate();
    }

    /**
     * It runs on every touch-down, so onPatternCleared fires at the start of each gesture, and the
     * Wrong colour is reset with it.
     */
    public void clearPattern() {
        pattern.clear();
        for (boolean[] row : drawn) {
            Arrays.fill(row, false);
        }
        displayMode = DisplayMode.Correct;
        inProgress = false;
        invalidate();
        if (onPatternListener != null) {
            onPatternListener.onPatternCleared();
        }
    }

    public void enableInput() {
        inputEnabled = true;
    }

    /**
     * Later touch events are ignored, but the current pattern stays on screen.
     */
    public void disableInput() {
        inputEnabled = false;
    }

    private float cellWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / 3f;
    }

    private float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
    }

    private float centerX(int column) {
        // E.g. width 330 with 15 px padding on each side gives 100 px cells, so column 2 is
        // centred at 15 + 100 * 2.5 = 265.
        return getPaddingLeft() + cellWidth() * (column + 0.5f);
    }

    private float centerY(int row) {
        return getPaddingTop() + cellHeight() * (row + 0.5f);
    }

    /**
     * 手指落在某个点的圆圈（格子较短边的 1/3 半径）内时返回这个点。
     */
    private Cell hitCell(float x, float y) {
        // Same radius as the drawn ring; for 100x100 cells it is 33.3, so a touch at (60,55) near
        // centre (50,50) has squared distance 125, below 1111, and hits.
        float radius = Math.min(cellWidth(), cellHeight()) / 3;
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                float dx = x - centerX(column);
                float dy = y - centerY(row);
                if (dx * dx + dy * dy <= radius * radius) {
                    return new Cell(row, column);
                }
            }
        }
        return null;
    }

    private void addCell(Cell cell) {
        if (!inProgress) {
            inProgress = true;
            if (onPatternListener != null) {
                onPatternListener.onPatternStart();
            }
        }
        // 跳过的中间点（如从 1 直接划到 3 时的 2）也算划过
        if (!pattern.isEmpty()) {
            Cell last = pattern.get(pattern.size() - 1);
            int dr = cell.row - last.row;
            int dc = cell.column - last.column;
            // Even steps in both directions mean a jump of two, e.g. (0,0) to (0,2) adds (0,1),
            // and (2,0) to (0,2) adds (1,1); (0,0) to (1,2) adds nothing. Java's % keeps -2 even,
            // and -2/2 is -1.
            if (dr % 2 == 0 && dc % 2 == 0) {
                Cell middle = new Cell(last.row + dr / 2, last.column + dc / 2);
                if (!drawn[middle.row][middle.column]) {
                    drawn[middle.row][middle.column] = true;
                    pattern.add(middle);
                }
            }
        }
        drawn[cell.row][cell.column] = true;
        pattern.add(cell);
        if (onPatternListener != null) {
            // The copy is taken after any middle cell is added, so one callback can report two new
            // cells.
            onPatternListener.onPatternCellAdded(new ArrayList<Cell>(pattern));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A rejected touch-down means the rest of that gesture is not delivered to this view.
        if (!inputEnabled || !isEnabled()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                clearPattern();
                // fall through: 按下的位置也可能就是一个点
            case MotionEvent.ACTION_MOVE:
                Cell cell = hitCell(x, y);
                if (cell != null && !drawn[cell.row][cell.column]) {
                    addCell(cell);
                }
                // The position is kept even when no dot is hit, so the trailing line follows the
                // finger.
                touchX = x;
                touchY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                touchX = -1;
                touchY = -1;
                // The cells stay drawn after the finger lifts, until clearPattern or the next
                // touch-down.
                if (inProgress) {
                    inProgress = false;
                    if (onPatternListener != null) {
                        onPatternListener.onPatternDetected(new ArrayList<Cell>(pattern));
                    }
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture is wiped and never reported as detected.
                clearPattern();
                return true;
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Every mode except Wrong, Animate included, uses the correct colour.
        int color = displayMode == DisplayMode.Wrong ? COLOR_WRONG : COLOR_CORRECT;
        float radius = Math.min(cellWidth(), cellHeight()) / 3;

        pathPaint.setColor(color);
        // Lines are drawn before the dots so the dots sit on top of them.
        for (int i = 1; i < pattern.size(); i++) {
            Cell a = pattern.get(i - 1);
            Cell b = pattern.get(i);
            canvas.drawLine(centerX(a.column), centerY(a.row), centerX(b.column), centerY(b.row), pathPaint);
        }
        if (inProgress && !pattern.isEmpty() && touchX >= 0) {
            Cell last = pattern.get(pattern.size() - 1);
            canvas.drawLine(centerX(last.column), centerY(last.row), touchX, touchY, pathPaint);
        }

        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                boolean selected = drawn[row][column];
                dotPaint.setStyle(Paint.Style.STROKE);
                dotPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
                dotPaint.setColor(selected ? color : COLOR_NORMAL);
                canvas.drawCircle(centerX(column), centerY(row), radius, dotPaint);
                dotPaint.setStyle(Paint.Style.FILL);
                // The filled centre is a third of the ring radius for used dots and a sixth for
                // the rest, e.g. 11.1 and 5.6 px for a 33.3 px ring.
                canvas.drawCircle(centerX(column), centerY(row), selected ? radius / 3 : radius / 6, dotPaint);
            }
        }
    }
}
