/*
 * EditText that hands the input method one DeleteInterceptConnection wrapper instead of its own
 * input connection, so a listener set through setBackSpaceListener sits between the keyboard and
 * the field.
 */
package com.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import androidx.appcompat.widget.AppCompatEditText;

public class PwdEditText extends AppCompatEditText {
    private DeleteInterceptConnection backSpaceConnection;

    public PwdEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initInputConnection();
    }

    private void initInputConnection() {
        backSpaceConnection = new DeleteInterceptConnection(null, true);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // Each new input connection becomes the target of the same wrapper, so a listener set
        // earlier stays in place.
        backSpaceConnection.setTarget(super.onCreateInputConnection(outAttrs));
        return backSpaceConnection;
    }

    public void setBackSpaceListener(DeleteInterceptConnection.InterceptListener listener) {
        backSpaceConnection.setListener(listener);
    }
}
