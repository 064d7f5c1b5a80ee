/*
 * Counts down once per second on the Handler's thread. Each run of the shared runnable calls
 * onTick with the remaining count and reposts itself, until the count reaches zero and onFinish
 * runs.
 */
package com.tallefen.car.custom;

import android.os.Handler;

/**
 * 自定义倒计时方法类
 *
 */
public abstract class CountDownTimer {

    int countDownTime = 60;
    Handler countDownHandler;
    Runnable countDownRunnable = new Runnable() {
        @Override
        public void run() {
            // The count drops before the test. Starting from 60, the ticks report 59 down to 1,
            // and the run that reaches 0 calls onFinish instead of onTick.
            countDownTime--;
            if (countDownTime > 0) {
                onTick(countDownTime);
                countDownHandler.postDelayed(this, 1000);
            } else {
                onFinish();
                // Resetting here lets the next start count from 60 again. start does not reset the
                // count, so a restart in mid-count resumes from the current value.
                countDownTime = 60;
            }
        }
    };
    public CountDownTimer() {
        countDownHandler = new Handler();
    }

    public abstract void onFinish();

    public abstract void onTick(long millisUntilFinished);

    public void start() {
        // Removing any pending run first keeps a repeated start from running two chains at once,
        // which would tick twice per second.
        countDownHandler.removeCallbacks(countDownRunnable);
        countDownHandler.post(countDownRunnable);
    }
}
