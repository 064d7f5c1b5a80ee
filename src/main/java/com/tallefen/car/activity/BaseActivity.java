/*
 * Base class for the app's screens, adding an app-wide lock, Bluetooth link handling and shared
 * helpers. The static ALLOW_ENTER flag is shared by every subclass. lockApp clears it when the
 * screen turns off or the app leaves the foreground. onResume then either lets the user back in
 * within the stored grace period or starts a lock screen with request code 2000. Each instance
 * registers a FinishReceiver for the "finish" action, so one broadcast closes all live screens;
 * that broadcast is sent when unlocking does not succeed. Every instance is also registered with
 * the default EventBus from onCreate to onDestroy.
 */
package com.tallefen.car.activity;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.pedant.SweetAlert.SweetAlertDialog;

import com.galnobex.LockActivity;
import com.tallefen.car.CarWizardApplication;
import com.tallefen.car.R;
import com.tallefen.car.bluetooth.BluetoothProxy;
import com.tallefen.car.model.MyEvent;
import com.tallefen.car.model.ResponseJsonObj;
import com.tallefen.car.util.CGAppClientBase;
import com.tallefen.car.util.PreferenceUtils;
import com.tallefen.car.util.ScreenListener;
import com.tallefen.car.util.ScreenListener.ScreenStateListener;
import com.tallefen.car.util.ScreenShot;
import com.tallefen.car.util.ToastUtil;
import com.tallefen.car.util.ToastUtil.Position;
import com.tallefen.car.util.UncaughtExceptionHandler;
import com.umeng.analytics.MobclickAgent;

import me.valrerel.SimpleNumberLock.NumberLockActivity;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.List;

public class BaseActivity extends AppCompatActivity {

    /**
     * Static, so one value is shared by all activities. False means the next resume of a protected
     * screen must pass the lock check.
     */
    public static boolean ALLOW_ENTER;

    private ScreenListener screenListener;

    private SweetAlertDialog mProgressDialog = null;

    /**
     * Each activity holds its own receiver, registered in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver mFinishReceiver = new FinishReceiver(this);

    /**
     * Returns true only when a running process named after this package reports foreground
     * importance. A null process list counts as background.
     */
    private boolean isAppOnForeground() {
        ActivityManager am = (ActivityManager) getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = am
                .getRunningAppProcesses();
        if (appProcesses == null)
            return false;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    /**
     * Screens that are exempt from the password do not lock the app. Otherwise the lock time is
     * saved for the grace-period check in onResume.
     */
    final void lockApp() {
        if (needPassword()) {
            ALLOW_ENTER = false;
            PreferenceUtils.setSettingLong(this, "ENTER_LOCK_MODEL_TIME_KEY", System.currentTimeMillis());
        }
    }

    /**
     * Returns false for the nine listed activity types, which open without unlocking, and true for
     * every other subclass.
     */
    private boolean needPassword() {
        return !((this instanceof LockActivity) || (this instanceof SplashActivity)
                || (this instanceof RegisterStepOneActivity) || (this instanceof RegisterStepTwoActivity)
                || (this instanceof RegisterStepThreeActivity) || (this instanceof LoginActivity)
                || (this instanceof LoginStepTwoActivity) || (this instanceof FindPSWActivity)
                || (this instanceof LoginVeriCodeActivity) );
    }

    /**
     * Nulls the field after cancelling, so a second call does nothing.
     */
    protected void cancelProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.cancel();
            mProgressDialog = null;
        }
    }

    /**
     * Hook for subclasses. It runs on screen off, after the Bluetooth disconnect and before the
     * app is locked.
     */
    protected void onActionScreenOff() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // returning from the lock screen
        if (requestCode == 2000) {
            // Returning from the lock screen always reopens access. Any result other than
            // RESULT_OK also broadcasts "finish", and every registered BaseActivity responds by
            // finishing itself.
            ALLOW_ENTER = true;
            if (resultCode != RESULT_OK) {
                getApplicationContext().sendBroadcast(new Intent("finish"));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installs the app's handler as the process-wide default each time any subclass is
        // created.
        Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(
                this));

        IntentFilter filter = new IntentFilter();
        filter.addAction("finish");
        registerReceiver(mFinishReceiver, filter);

        screenListener = new ScreenListener(this);
        screenListener.begin(new ScreenStateListener() {

            @Override
            public void onUserPresent() {
                Log.e("onUserPresent", "onUserPresent");
            }

            @Override
            public void onScreenOn() {
                Log.e("onScreenOn", "onScreenOn");
            }

            @Override
            public void onScreenOff() {
                Log.e("onScreenOff", "onScreenOff");
                // On screen off, the Bluetooth link is dropped, the subclass hook runs, and then
                // the app is locked, in that order.
                BluetoothProxy.getInstance().disConnect();
                onActionScreenOff();
                lockApp();
            }
        });

        // Registration needs a subscriber method, and onEvent below provides one for every
        // subclass.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {

        // Failures here are only printed, so the cancel call, the EventBus unregister and the
        // super call still run.
        try {
            unregisterReceiver(mFinishReceiver);
            screenListener.unregisterListener();

        } catch (Exception e) {
            e.printStackTrace();
        }
        CGAppClientBase.cancel(this);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Empty default so that every subclass has a subscriber. BTKeyConfigTwoActivity overrides it
     * and filters by type and action.
     */
    public void onEvent(MyEvent event) {
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(this);
        MobclickAgent.onResume(this);
        // Points the shared Bluetooth proxy at the visible activity and stops the auto-disconnect
        // that onStop may have started.
        BluetoothProxy.getInstance().setContext(this);
        BluetoothProxy.getInstance().cancelAutoDisconnect();

        // Exempt screens never trigger the lock check.
        if (!needPassword()) {
            return;
        }
        if (!ALLOW_ENTER) {
            // The lock applies only when the guest password setting is on. Otherwise ALLOW_ENTER
            // stays false and the screen opens.
            if (PasswordManagerActivity.getGuestPSWState(this)) {
                long enterLockModelTime = PreferenceUtils
                        .getPrefLong(this,
                                "ENTER_LOCK_MODEL_TIME_KEY", 0);
                long lastLockDelayTime = PreferenceUtils
                        .getPrefLong(this,
                                "LAST_LOCK_DELAY_TIME_KEY", 0);
                // Lets the user back in without a prompt when the time since locking is within the
                // stored delay; a delay of -1 always forces the prompt. Example: locked at 1,000
                // ms with a delay of 30,000, resumed at 20,000, gives 19,000 <= 30,000, so entry
                // is allowed.
                if (System.currentTimeMillis() - enterLockModelTime <= lastLockDelayTime
                        && lastLockDelayTime != -1) {
                    ALLOW_ENTER = true;
                } else {
                    Intent intent = new Intent(this, LockActivity.class);
                    // A stored number lock of at least four characters switches to the number-lock
                    // screen with the "unlock" extra. Otherwise the generic lock screen is used.
                    if (PreferenceUtils.getNumberLock(this).length() >= 4)
                        intent = new Intent(this, NumberLockActivity.class).putExtra("unlock", true);
                    startActivityForResult(intent, 2000);
                }
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping while one of the app's own screens stays in front does nothing. Only leaving
        // the app starts the auto-disconnect and locks it.
        if (!isAppOnForeground()) {
            BluetoothProxy.getInstance().startAutoDisconnect();
            lockApp();
        }
    }

    /**
     * 获取错误代码信息・用于HTTP callback中
     *
     * @param resp
     * @return
     */
    protected String returnRespMsg(ResponseJsonObj resp) {
        // Returns the server message when present, and a fixed network-error text otherwise.
        if (resp != null && resp.getMessage() != null) {
            return resp.getMessage();
        } else {
            return "网络错误";
        }
    }

    /**
     * 发消息前生成截分享图, 先分享文字标题
     *
     * @param subject
     * @param content
     */
    protected Intent shareMsg(final String subject, final String content) {
        // Captures the share image off the main thread while a progress dialog is shown, then
        // opens the share chooser. A failed capture leaves the path null.
        new AsyncTask<String, String, String>() {
            SweetAlertDialog mpd;

            @Override
            protected String doInBackground(String... params) {
                String path = null;
                try {
                    ScreenShot.shootShareImg(BaseActivity.this);
                    path = ScreenShot.getSharePath();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return path;
            }

            ;

            @Override
            protected void onPostExecute(String result) {
                // Runs on the main thread after the capture finishes; a null path leads to a
                // text-only share.
                mpd.dismiss();
                shareMsg(subject, content, result);
            }

            ;

            protected void onPreExecute() {
                super.onPreExecute();
                mpd = new SweetAlertDialog(BaseActivity.this, SweetAlertDialog.PROGRESS_TYPE);
                mpd.getProgressHelper().setBarColor(
                        getResources().getColor(R.color.baseColor));
                mpd.setTitleText("请稍候...");
                mpd.show();
            }

            ;

        }.execute();
        return null;
    }

    /**
     * 可以分享文字绑定图片
     *
     * @param subject
     * @param content
     * @param shareImgPath
     */
    protected Intent shareMsg(String subject, String content, String shareImgPath) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // No image path means a text-only share. An existing regular file is attached as a file
        // URI with an image type.
        if (shareImgPath == null || shareImgPath.equals("")) {
            intent.setType("text/plain"); // 纯文本
        } else {
            File f = new File(shareImgPath);
            if (f != null && f.exists() && f.isFile()) {
                intent.setType("image/*");
                Uri u = Uri.fromFile(f);
                intent.putExtra(Intent.EXTRA_STREAM, u);
            }
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, content);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivityForResult(Intent.createChooser(intent, "分享"), 9600);
        return intent;
    }


    /**
     * Replaces the stored dialog reference. The user can dismiss the dialog, and
     * cancelProgressDialog closes it.
     */
    protected void showProgressDialog(String msg) {
        mProgressDialog = new SweetAlertDialog(BaseActivity.this, SweetAlertDialog.PROGRESS_TYPE);
        mProgressDialog.getProgressHelper().setBarColor(
                BaseActivity.this.getResources().getColor(R.color.baseColor));
        mProgressDialog.setTitleText(msg);
        mProgressDialog.setCancelable(true);
        mProgressDialog.show();
    }


    /**
     * Shows an error toast at the bottom for two specific action strings and ignores any other
     * action. Both toasts use the application instance's context.
     */
    public class SDKReceiver extends BroadcastReceiver {

        public void onReceive(Context context, Intent intent) {
            String s = intent.getAction();

            if (s.equals("permission check error")) {
                ToastUtil.showErrorToast(CarWizardApplication.getInstance().getApplicationContext(),
                        "百度地图 " + " 初始化错误!", Position.BTM);
            } else if (s.equals("network error")) {
                ToastUtil.showErrorToast(CarWizardApplication.getInstance().getApplicationContext()
                        , "您的网络出错啦！", Position.BTM);
            }
        }

    }
}
