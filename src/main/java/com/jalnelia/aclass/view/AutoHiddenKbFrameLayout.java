/*
 * Hides the soft keyboard when a touch begins while the focused direct child is not an EditText,
 * and consumes that touch if the keyboard was really hidden.
 */
package com.jalnelia.aclass.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

public class AutoHiddenKbFrameLayout extends FrameLayout {

    private Context context;

    public AutoHiddenKbFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoHiddenKbFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    protected boolean hideKeyboard() {
        // Returns true only when the input method manager reports that it hid the keyboard; a view
        // that is not attached has no window token and returns false.
        if (getWindowToken() != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            return imm.hideSoftInputFromWindow(getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // getFocusedChild is a direct child, so an EditText nested inside another group counts
            // as not an EditText. A consumed down event means that tap never reaches the children.
            if (!(getFocusedChild() instanceof EditText)) {
                if (hideKeyboard()) {
                    return true;
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
