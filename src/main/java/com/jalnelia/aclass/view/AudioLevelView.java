/*
 * Draws a level meter. The background drawable taken from the view at construction is painted only
 * in its bottom level percent, so level 0 shows nothing and 100 shows the whole drawable.
 */
package com.jalnelia.aclass.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

public class AudioLevelView extends View {

    private Rect clipRect = new Rect();
    private int level;
    private Drawable background;

    public AudioLevelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        stripBackground();
    }

    /**
     * The view's own background is removed so that the view does not paint it whole; onDraw paints
     * only the clipped part.
     */
    private void stripBackground() {
        Drawable background = getBackground();
        if (background != null) {
            this.background = background;
            setBackground(null);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (this.getHeight() <= 0) {
            return;
        }
        if (background == null) {
            return;
        }
        // Height 200 and level 30 put the clip top at 140, so the bottom 60 pixels are drawn.
        int clipHeight = (100 - level) * this.getHeight() / 100;
        clipRect.set(0, clipHeight, this.getWidth(), this.getHeight());
        canvas.clipRect(clipRect);
        background.draw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (background != null) {
            background.setBounds(new Rect(0, 0, w, h));
        }
    }

    public void setLevel(int val) {
        // Clamped to 0..100. postInvalidate lets this run from any thread, and setting a level
        // also makes the view visible.
        if (val > 100) {
            val = 100;
        } else if (val < 0) {
            val = 0;
        }
        setVisibility(VISIBLE);
        level = val;
        postInvalidate();
    }
}
