/*
 * Concrete rounded-end bar with no behaviour of its own; it passes its constructor arguments to
 * PkRoundedProgressBase, which does all measuring, animating and drawing.
 */
package com.jalnelia.aclass.view.pk;

import android.content.Context;
import android.util.AttributeSet;

public class PkProgressRoundedBar extends PkRoundedProgressBase {
    public PkProgressRoundedBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PkProgressRoundedBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
