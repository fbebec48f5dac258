/*
 * Wraps an Android CountDownTimer that ticks once a second. Each tick reports the remaining
 * milliseconds to the tick listener, and the end calls the finish listener with 0. start2 cancels
 * any timer already running before it starts a new one. The running flag becomes true only inside
 * onTick and goes back to false on finish or cancel.
 */
package com.velnovio.login.utils;

import android.os.CountDownTimer;

import com.base.utils.ItemSelectListener;

public class CountDownHelper {

    private ItemSelectListener<Integer> finishCallback;
    private ItemSelectListener<Long> tickCallback;

    private CountDownTimer timer;
    private boolean running;

    public CountDownHelper(ItemSelectListener<Integer> finish, ItemSelectListener<Long> tick){
        finishCallback=finish;
        tickCallback=tick;
    }

    public void cancel(){
        running=false;
        if(timer!=null){
            timer.cancel();
            timer=null;
        }
    }

    public boolean isRunning() {
        return running;
    }

    public void start2(int seconds){
        cancel();
        // seconds * 1000 is int arithmetic, so 60 gives 60000 ms; inputs above about 2.1 million
        // seconds overflow before widening to long.
        timer=new CountDownTimer(seconds * 1000, 1000L) {
            @Override
            public void onFinish() {
                running=false;
                if(finishCallback!=null){
                    finishCallback.onItemSelected(0);
                }
            }

            @Override
            public void onTick(long millisUntilFinished) {
                running=true;
                if(tickCallback!=null){
                    tickCallback.onItemSelected(millisUntilFinished);
                }
            }
        }.start();
    }
}
