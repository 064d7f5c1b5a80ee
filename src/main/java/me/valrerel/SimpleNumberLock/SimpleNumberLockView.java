/*
 * Builds its own UI in the constructor: a row of four dot indicators above a three-column key
 * grid, with this view as every key's click listener. onClick edits the input list and redraws the
 * dots. At four digits it copies and clears the input, then either compares the copy or hands it
 * on. setPassword and setSettingModel choose which of the two happens, and the later call wins.
 */
package me.valrerel.SimpleNumberLock;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.LinkedList;

/**
 * 4 位数字密码键盘。解锁模式（setPassword）输满 4 位后与密码比较并回调 OnFinishListener；
 * 设置模式（setSettingModel）输满 4 位后把输入的 LinkedList 放进 tag 并 performClick()，
 * 由布局里的 android:onClick 交给所在的 Activity 处理。
 */
public class SimpleNumberLockView extends LinearLayout implements View.OnClickListener {

    /**
     * Sets the number of indicators, the cap on typed digits and the length that completes an
     * entry.
     */
    private static final int LENGTH = 4;
    private static final String DELETE = "删除";

    public interface OnFinishListener {
        void onSuccess();

        void onFailed();
    }

    /**
     * Digits typed so far; never longer than LENGTH and emptied as soon as it reaches it.
     */
    private final LinkedList<Integer> input = new LinkedList<Integer>();
    private final TextView[] indicators = new TextView[LENGTH];
    private LinkedList<Integer> password;
    private OnFinishListener onFinishListener;
    private boolean settingModel;

    public SimpleNumberLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        LinearLayout indicatorRow = new LinearLayout(context);
        indicatorRow.setGravity(Gravity.CENTER);
        for (int i = 0; i < LENGTH; i++) {
            indicators[i] = new TextView(context);
            indicators[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
            indicators[i].setPadding(20, 20, 20, 20);
            indicatorRow.addView(indicators[i]);
        }
        addView(indicatorRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // A new row starts at every index divisible by 3, so these 12 labels form four rows; the
        // blank label at index 9 is made INVISIBLE, which keeps its space and leaves 0 under 8.
        String[] keys = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", DELETE};
        LinearLayout row = null;
        for (int i = 0; i < keys.length; i++) {
            if (i % 3 == 0) {
                row = new LinearLayout(context);
                addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            Button key = new Button(context);
            key.setText(keys[i]);
            key.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            if (keys[i].length() == 0) {
                key.setVisibility(INVISIBLE);
            }
            key.setOnClickListener(this);
            // Zero width with weight 1 splits each row into three equal columns.
            row.addView(key, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        updateIndicators();
    }

    public void setPassword(LinkedList<Integer> password, OnFinishListener listener) {
        this.password = password;
        this.onFinishListener = listener;
        settingModel = false;
    }

    public void setSettingModel() {
        settingModel = true;
    }

    @Override
    public void onClick(View v) {
        String key = ((Button) v).getText().toString();
        if (DELETE.equals(key)) {
            if (!input.isEmpty()) {
                input.removeLast();
            }
        } else if (input.size() < LENGTH) {
            input.add(Integer.parseInt(key));
        }
        updateIndicators();
        if (input.size() == LENGTH) {
            // The copy is taken and the input cleared before any callback, so the receiver keeps
            // its own list and the view is already empty for the next entry.
            LinkedList<Integer> entered = new LinkedList<Integer>(input);
            input.clear();
            if (settingModel) {
                setTag(entered);
                performClick();
            } else if (onFinishListener != null) {
                // LinkedList.equals compares element by element, so 2,5,8,0 matches only the same
                // digits in the same order; with no password set the result is false and onFailed
                // runs.
                if (entered.equals(password)) {
                    onFinishListener.onSuccess();
                } else {
                    onFinishListener.onFailed();
                }
            }
            updateIndicators();
        }
    }

    /**
     * 只有输满 4 位时才通过 performClick() 交出结果，点在按键之间的空白处不算。
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    private void updateIndicators() {
        for (int i = 0; i < LENGTH; i++) {
            indicators[i].setText(i < input.size() ? "●" : "○");
        }
    }
}
