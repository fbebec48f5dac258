/*
 * Concrete progress bar with no behaviour of its own; it passes its constructor arguments to
 * PkProgressBase, which does all measuring, animating and drawing.
 */
package com.jalnelia.aclass.view.pk;

import android.content.Context;
import android.util.AttributeSet;

public class PkProgressBar extends PkProgressBase {

    public PkProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PkProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
