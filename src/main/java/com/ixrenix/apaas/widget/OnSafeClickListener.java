/*
 * Click listener that runs onSafeClick and then ignores further clicks for a fixed period, 1000 ms
 * by default.
 */
package com.ixrenix.apaas.widget;

import android.os.CountDownTimer;
import android.view.View;

public abstract class OnSafeClickListener implements android.view.View.OnClickListener {
    /**
     * Static, so while any instance's timer runs, clicks on every OnSafeClickListener are ignored.
     */
    static  volatile CountDownTimer timer;
    Long time = 1000L;
    static  Object timeLock = new Object();

    public OnSafeClickListener(){}

    public OnSafeClickListener(Long millisInFuture) {
        time = millisInFuture;
    }

    @Override
    public void onClick(final View v) {
        synchronized (timeLock){
            // A running timer means a click happened within the period, so this click is dropped
            // without calling onSafeClick.
            if (timer != null){
                return;
            }
            // Exceptions from onSafeClick are printed, so the view is still disabled and the timer
            // still starts.
            try{
                onSafeClick(v);
            }catch (Exception e){
                e.printStackTrace();
            }
            v.setClickable(false);
            // Interval and duration are equal, so the timer does nothing until onFinish, which
            // re-enables the view and clears the shared timer.
            timer = new CountDownTimer(time, time) {

                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    v.setClickable(true);
                    synchronized (timeLock){
                        if(timer == null){
                            return;
                        }
                        timer.cancel();
                        timer = null;
                    }

                }
            };
            timer.start();
        }
    }

    public abstract void onSafeClick(View view);
}
