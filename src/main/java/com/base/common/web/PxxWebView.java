/*
 * BridgeWebView that ignores touches until setCanTouchH5(true) is called, so the host can switch
 * user interaction with the H5 page on or off.
 */
package com.base.common.web;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.lzyzsd.jsbridge.BridgeWebView;

public class PxxWebView extends BridgeWebView {
    /**
     * Starts false, so touches are blocked from construction until they are enabled.
     */
    private boolean canTouch = false;

    public PxxWebView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (canTouch) {
            return super.onTouchEvent(motionEvent);
        }
        // Returning true consumes the event, so a blocked touch neither reaches the web content
        // nor passes to parent views.
        return true;
    }

    public void setCanTouchH5(boolean canTouchH5) {
        canTouch = canTouchH5;
    }
}
