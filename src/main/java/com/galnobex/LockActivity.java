/*
 * Shows a gesture-pattern screen that checks the drawn pattern against one stored in preferences,
 * which is reloaded on every resume. A match returns RESULT_OK and closes the screen. A mismatch
 * marks the view wrong, shows a toast and clears the drawing two seconds later. With extra PJC
 * equal to "FA" the screen verifies the current pattern and hides the find button; otherwise it
 * also offers password recovery and switching to login.
 */
package com.galnobex;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.galnobex.LockPatternView.Cell;
import com.galnobex.LockPatternView.DisplayMode;
import com.galnobex.LockPatternView.OnPatternListener;
import com.orhanobut.logger.Logger;
import com.tallefen.car.activity.BaseActivity;
import com.tallefen.car.activity.FindPSWActivity;
import com.tallefen.car.activity.LoginActivity;
import com.tallefen.car.util.CHexConver;
import com.tallefen.car.util.PreferenceUtils;
import com.tallefen.car.util.ToastUtil;
import com.tallefen.car.util.ToastUtil.Position;

import java.util.List;

public class LockActivity extends BaseActivity implements OnPatternListener {
    private static final String TAG = "LockActivity";

    Handler mHandler;
    private List<Cell> lockPattern;
    LockPatternView lockPatternView;
    
    public void findPSW(View v) {
    	// Passes PJC "FA" and password type 1 so the recovery screen knows which password to
    	// handle.
    	Intent intent = new Intent(this, FindPSWActivity.class);
    	intent.putExtra("PJC", "FA");
    	intent.putExtra("KEY_PSW_TYPE", 1);
        startActivity(intent);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// A returning activity that reports success also closes this screen.
    	if(resultCode == RESULT_OK)
    		finish();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar mActionBar = getSupportActionBar();
        // auto show back key
        mActionBar.setHomeButtonEnabled(true);
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setDisplayShowHomeEnabled(true);
        
		String PJC = getIntent().getStringExtra("PJC");
        
        setContentView(R.layout.activity_lock);

        lockPatternView = (LockPatternView) findViewById(R.id.lock_pattern_view);
        lockPatternView.setOnPatternListener(this);
        
        // isEmpty guards against a null extra before equals is called.
        if(!TextUtils.isEmpty(PJC) &&PJC.equals("FA"))
        {
        	setTitle("验证当前手势解锁密码");
        	findViewById(R.id.btn_gesture_find).setVisibility(View.GONE);
        }else{
        	setTitle("手势解锁");
        }
    }

    @Override
    public void onPatternCellAdded(List<Cell> pattern) {
        Logger.d("onPatternCellAdded");
    }

    @Override
    public void onPatternCleared() {
        Logger.d("onPatternCleared");
    }

    @Override
    public void onPatternDetected(List<Cell> pattern) {
        Logger.d("onPatternDetected");
        // List equality compares cells in order, so the same cells drawn in a different order
        // still count as wrong.
        if(pattern.equals(lockPattern)) {
        	setResult(RESULT_OK);
        	finish();
        } else {
        	lockPatternView.setDisplayMode(DisplayMode.Wrong);
            ToastUtil.showInfoToast(this, getResources().getString(R.string.input_error), Position.BTM);

        	// drop any pending clear before scheduling a new one
            if (mHandler != null) {
                mHandler.removeCallbacksAndMessages(null);
                mHandler = null;
            }
            
            // The pattern is cleared after 2000 ms, so the wrong-mode display stays visible long
            // enough to be seen.
            mHandler = new Handler();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                	lockPatternView.clearPattern();
                }
            }, 2000);
        }
    }

    @Override
    public void onPatternStart() {
        Logger.d("onPatternStart");
    }
    @Override
    protected void onResume() {
    	super.onResume();
    	
    	String strPattern = PreferenceUtils.getGestureLock(this);
    	// The stored pattern is hex-encoded; a null result after decoding means no gesture lock is
    	// set, so the screen passes through as success.
    	strPattern = CHexConver.hexStr2Str(strPattern);
    	if(strPattern == null) {
    		setResult(RESULT_OK);
    		finish();
    	}
    	else
    		lockPattern = LockPatternView.stringToPattern(strPattern);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Finishes without setting a result, so the caller gets RESULT_CANCELED.
        finish();
        return true;
    }

    public void switchUser(View v)
    {
    	Intent intent = new Intent();
    	intent.setClass(this, LoginActivity.class);
    	startActivity(intent);
    	// Finishing here keeps Back from returning to the lock screen.
    	finish();
    }
}
