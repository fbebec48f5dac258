/*
 * Runs an ActionCallback once after a fixed delay. schedule drops any pending run and posts a
 * runnable that sends a tick message, and handleMessage then calls the callback on the handler's
 * looper thread.
 */
package com.jalnelia.aclass.utils;

import android.os.Handler;
import android.os.Message;

import com.base.utils.ActionCallback;

public class DelayedHandler extends Handler {
    private Runnable tickRunnable;
    private long delayMillis;
    private ActionCallback r;
    private final int MESSAGE_TICK = 0x10;

    public DelayedHandler(long delayMills,ActionCallback action) {
        tickRunnable = () -> DelayedHandler.this.sendTick();
        r=action;
        delayMillis = delayMills;
    }

    private void sendTick() {
        sendEmptyMessage(MESSAGE_TICK);
    }
    /**
     * Removes only the pending runnable; a tick message that has already been sent is still
     * delivered.
     */
    public void cancel() {
        removeCallbacks(tickRunnable);
    }

    public void schedule() {
        cancel();
        postDelayed(tickRunnable,delayMillis);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (r != null) {
            switch (msg.what) {
                case MESSAGE_TICK:
                    r.call();
            }
        }
    }
}
