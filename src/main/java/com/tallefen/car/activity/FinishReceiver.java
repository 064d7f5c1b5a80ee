/*
 * Finishes its owning BaseActivity on any broadcast it receives. BaseActivity registers it only
 * for the "finish" action.
 */
package com.tallefen.car.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class FinishReceiver extends BroadcastReceiver {
    final BaseActivity activity;

    FinishReceiver(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.finish();
    }
}
