/*
 * One result row that shows a text and an icon, styled by setFault.
 */
package com.tallefen.car.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tallefen.car.R;

public class FaultItemView extends LinearLayout {

    public FaultItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        imageView1 = (ImageView) findViewById(R.id.imageView1);
        textView1 = (TextView) findViewById(R.id.textView1);
    }

    /**
     * true gives black text with the ok icon; false gives red text with the fault icon.
     */
    public void setFault(boolean hasFault, String str) {
        // The concatenation shows a null str as the text "null" rather than throwing.
        textView1.setText("" + str);
        if (hasFault) {
            textView1.setTextColor(getResources().getColor(R.color.text_black));
            imageView1.setImageResource(R.drawable.icon_ok);
        } else {
            textView1.setTextColor(getResources().getColor(R.color.red));
            imageView1.setImageResource(R.drawable.icon_fault);
        }
    }

    ImageView imageView1;
    TextView textView1;
}
