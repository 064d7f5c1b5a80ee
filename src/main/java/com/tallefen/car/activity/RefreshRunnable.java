/*
 * Sets the swipe layout's refreshing indicator; ThemeOneBaseActivity.setRefreshing queues it on a
 * Handler instead of changing the indicator immediately.
 */
package com.tallefen.car.activity;

class RefreshRunnable implements Runnable{
    final ThemeOneBaseActivity activity;
    final boolean refreshing;

    RefreshRunnable(ThemeOneBaseActivity activitys, boolean refreshings){
        this.activity = activitys;
        this.refreshing = refreshings;
    }

    @Override
    public void run() {
        activity.swipeLayout.setRefreshing(refreshing);
    }

}
