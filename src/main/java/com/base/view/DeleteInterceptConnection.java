/*
 * Wraps an InputConnection so a listener can block deletions from an input method. Both
 * deleteSurroundingText and DEL key-down events are dropped and reported as handled when
 * intercept() returns true; otherwise, or with no listener, they reach the wrapped connection.
 */
package com.base.view;

import android.view.KeyEvent;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

public class DeleteInterceptConnection extends InputConnectionWrapper {
    private InterceptListener listener;

    public DeleteInterceptConnection(InputConnection target, boolean mutable) {
        super(target, mutable);
    }

    /**
     * set intercept listener
     */
    public void setListener(InterceptListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean deleteSurroundingText(int beforeLength, int afterLength) {
        if (listener != null && listener.intercept()) {
            return true;
        }
        return super.deleteSurroundingText(beforeLength, afterLength);
    }

    @Override
    public boolean sendKeyEvent(KeyEvent event) {
        // Only the key-down half of DEL is checked; the matching key-up always passes through.
        if (event.getKeyCode() == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (listener != null && listener.intercept()) {
                return true;
            }
        }
        return super.sendKeyEvent(event);
    }

    /**
     * Returning true consumes the pending deletion.
     */
    public interface InterceptListener {
        public boolean intercept();
    }
}
