/*
 * Base activity that sets up an up-navigation action bar and an optional pull-to-refresh layout
 * for its subclasses. onCreate enables the home-as-up buttons and then calls the subclass's
 * initView. initView must set a content view before initSwipeRefreshLayout looks up the swipe
 * container. A pull then reaches the subclass's onRefresh. The enable, disable and refreshing
 * helpers do nothing when the layout has no swipe container.
 */
package com.tallefen.car.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;

import com.tallefen.car.R;

/**
 * Implement this Activity for the first theme.
 *
 */
public abstract class ThemeOneBaseActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    protected SwipeRefreshLayout swipeLayout;

    @Override
    public boolean onSupportNavigateUp(){
        finish();
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getSupportActionBar();
		if(actionBar!=null){
			actionBar.setHomeButtonEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(true);
		}
		initView();
		initSwipeRefreshLayout();
	}


    protected abstract void initView();

    protected void initSwipeRefreshLayout(){
        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);

        if(swipeLayout!=null){
            swipeLayout.setOnRefreshListener(this);
            swipeLayout.setColorSchemeResources(R.color.holo_blue_bright,
                    R.color.holo_green_light,
                    R.color.holo_orange_light,
                    R.color.holo_red_light);

        }
    }

    protected void setStatus(CharSequence subTitle){
        ActionBar actionBar = getSupportActionBar();
        actionBar.setSubtitle(subTitle);
    }

    protected void enableRefresh(){
        if(swipeLayout!=null){
            swipeLayout.setEnabled(true);
        }
    }

    protected void disableRefresh(){
        if(swipeLayout!=null){
            swipeLayout.setEnabled(false);
        }
    }

    protected void setRefreshing(boolean refreshing){
        // Skips posting when the indicator already shows the requested state; otherwise it queues
        // a RefreshRunnable on a Handler bound to the current thread's looper.
        if(swipeLayout!=null && swipeLayout.isRefreshing()!=refreshing){
            Handler h = new Handler();
            h.post(new RefreshRunnable(this, refreshing));
        }
    }
}
