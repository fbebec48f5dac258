/*
 * Web view that drops page touches unless enabled: while canTouchH5 is false, onTouchEvent reports
 * each event as handled without passing it on.
 */
package com.jalnelia.aclass.web;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.lzyzsd.jsbridge.BridgeWebView;

public class PxxWebView extends BridgeWebView {

    private boolean canTouchH5 = false;

    public PxxWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (canTouchH5) {
            return super.onTouchEvent(event);
        }
        return true;
    }

    public void setCanTouchH5(boolean canTouchH5) {
        this.canTouchH5 = canTouchH5;
    }
}
