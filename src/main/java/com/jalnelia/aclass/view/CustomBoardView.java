/*
 * A plain View that has only the two XML-inflation constructors and no drawing or touch handling
 * of its own.
 */
package com.jalnelia.aclass.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class CustomBoardView extends View {
    public CustomBoardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomBoardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
