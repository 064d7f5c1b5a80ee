/*
 * Row view with an icon, a title and a value. It is filled by one of two init overloads, which
 * choose between a round image and a plain image and attach a click listener to the inner detail
 * layout.
 */
package com.tallefen.car.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tallefen.car.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class DetailItemView extends LinearLayout {
    private ImageView mImageView;
    private CircleImageView circleImageView;
    TextView title, value;

    public DetailItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A resource id shows the round image and hides the plain one; onFinishInflate must have run
     * first.
     */
    public void init(int drawable, CharSequence title, CharSequence value, OnClickListener onClickListener) {
        mImageView.setVisibility(GONE);
        circleImageView.setVisibility(VISIBLE);
        circleImageView.setImageResource(drawable);
        this.title.setText(title);
        this.value.setText(value);
        // The listener goes on the inner detail layout, not on this view itself.
        findViewById(R.id.detail_layout).setOnClickListener(onClickListener);
    }

    /**
     * A drawable goes to the plain image and hides the round one.
     */
    public void init(Drawable drawable, CharSequence title, CharSequence value, OnClickListener onClickListener) {
        mImageView.setVisibility(VISIBLE);
        circleImageView.setVisibility(GONE);
        mImageView.setImageDrawable(drawable);
        this.title.setText(title);
        this.value.setText(value);
        findViewById(R.id.detail_layout).setOnClickListener(onClickListener);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mImageView = (ImageView) findViewById(R.id.image_view);
        circleImageView = (CircleImageView) findViewById(R.id.profile_image);
        title = (TextView) findViewById(R.id.title);
        value = (TextView) findViewById(R.id.value);
    }

    /**
     * Colours the first end characters of the title; end must not exceed the title length, e.g.
     * end 5 on "Speed limit" colours "Speed". The value and icons are left alone.
     */
    public void setData(CharSequence title, int end) {
        SpannableStringBuilder builder = new SpannableStringBuilder(title);
        builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.name_color)), 0, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        this.title.setText(builder);
    }

    /**
     * Replaces both texts only; the icon and listener stay as last set.
     */
    public void setData(CharSequence title, CharSequence value) {
        this.title.setText(title);
        this.value.setText(value);
    }
}
