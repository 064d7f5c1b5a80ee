/*
 * Formats a phone number of up to 11 digits as groups of 3, 4 and the rest, joined by "-", while
 * the user types. The work is done in onDraw: it strips delimiters, compares the digits with
 * mText, rebuilds buffer when they differ, and moves the cursor to the end.
 */
package com.tallefen.car.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.rengwuxian.materialedittext.MaterialEditText;

public class PhoneNumEditText extends MaterialEditText {
    //the original content
    private String mText = "";

    //分隔符，包括分割的位置（第group1个和第group2个）
    private String delimiter = "-";
    private int group1 = 3;
    private int group2 = 4;

    /**
     * Holds the last formatted text. It is reused when input grows past 11 digits, to put the
     * previous value back.
     */
    private StringBuffer buffer = new StringBuffer();

    public String getmText() {
        return mText;
    }

    public void setmText(String mText) {
        this.mText = mText;
    }

    public PhoneNumEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        String text = getText().toString().replace(delimiter, "");
        if (text.length() <= 11) {
            // Reformats only on a change. setText invalidates the view and leads to another draw,
            // and this equality check is what stops that from repeating forever.
            if (!mText.equals(text)) {
                mText = text;
                buffer.delete(0, buffer.length());
                buffer.append(text);
                if (text.length() > group1) {
                    buffer.insert(group1, delimiter);
                }
                if (text.length() > group1+group2) {
                    // The index is 3+4+1 = 8 because the first delimiter already shifted the
                    // digits right by one. For example, "13812345678" becomes "138-1234-5678".
                    buffer.insert(group1+group2+1, delimiter);
                }
                setText(buffer);
                setSelection(buffer.length());
            }
        } else {
            // More than 11 digits: the previous formatted text is restored, so the extra keystroke
            // is dropped.
            setText(buffer);
            setSelection(buffer.length());
        }

        super.onDraw(canvas);
    }
}
