/*
 * Swipe-to-refresh layout whose touch handling can be switched off at run time through one flag
 * that both touch methods check.
 */
package com.tallefen.car.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 下拉刷新布局；setAcceptEvents(false) 之后不再处理触摸事件。
 */
public class SubSwipeRefreshLayout extends SwipeRefreshLayout {

    private boolean acceptEvents = true;

    public SubSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAcceptEvents(boolean acceptEvents) {
        this.acceptEvents = acceptEvents;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The flag is checked first, so when it is off super never runs and no pull gesture can
        // start.
        return acceptEvents && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return acceptEvents && super.onTouchEvent(ev);
    }
}
