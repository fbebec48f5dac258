/*
 * Debug overlay that draws a red grid with coordinate labels over a page and shows the last touch
 * position in content coordinates. The page sets its vertical origin from the board's scroll
 * state, so the horizontal lines and their labels move with the content. Drawing and touch
 * tracking only happen when debugMode is true and ServiceLocator.isFeatureOff returns true;
 * otherwise it draws nothing and passes touches on.
 */
package com.jalnelia.aclass.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.base.common.DensityUtils;
import com.velnovio.proxy.ServiceLocator;

public class GridOverlayView extends View {

    /**
     * Shared by every draw call; its colour and text size are changed mid-draw, so onDraw sets
     * them again each time.
     */
    Paint paint = new Paint();
    private int originX;
    private int originY;
    /**
     * Spacing in pixels between grid lines; labelY is the baseline used for the top labels.
     */
    int gridStep = 100;
    int labelStep = 10;
    int labelY = 10;
    public static boolean debugMode = false;

    public GridOverlayView(Context context) {
        this(context, null);
    }

    public GridOverlayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GridOverlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(Color.RED);
    }

    /**
     * Only x and y are stored; postInvalidate lets this be called from off the UI thread.
     */
    public void setOrigin(int x, int y) {
        this.originX = x;
        this.originY = y;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!debugMode || !ServiceLocator.isFeatureOff()) {
            return;
        }
        // Reset to red because the previous draw ended by switching the paint to black.
        paint.setColor(Color.RED);
        final int heightCount = getHeight() / gridStep;
        // Distance from the top to the first horizontal line. For originY 250: bottom is 100 - 50
        // = 50 and start is 300, so the first line is at y 50 labelled 300 and the next at y 150
        // labelled 400. When originY is a multiple of 100, bottom is 100, not 0.
        final int bottom = gridStep - originY % gridStep;
        final int start = originY + bottom;
        canvas.drawText("" + originY, 0, labelY, paint);
        for (int i = 0; i <= heightCount; i++) {
            paint.setTextSize(12);
            float y = i * gridStep + bottom;
            canvas.drawLine(0, y, getWidth(), y, paint);
            canvas.drawText("" + (i * gridStep + start), 0, y, paint);
        }

        final int widthCount = getWidth() / gridStep;
        // Starts at 1 and stops before widthCount, so no line is drawn at x 0 or at the last full
        // step.
        for (int i = 1; i < widthCount; i++) {
            int start2 = i * gridStep;
            canvas.drawLine(start2, 0, start2, getHeight(), paint);
            canvas.drawText("" + (start2), start2, labelY, paint);
        }
        paint.setColor(Color.BLACK);
        paint.setTextSize(DensityUtils.dpToPxFloat(10));
        // Adds originY to the touch y so the readout is in content coordinates; the x is shown as
        // touched.
        canvas.drawText("(" + (int) touchX + "," + ((int) touchY + originY) + ")", getWidth() - 100, labelY + 20, paint);
    }

    private float touchX = 0;
    private float touchY = 0;

    /**
     * Records the touch only in debug mode and always returns the default result, so the overlay
     * takes no touches away from the views beneath it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!debugMode || !ServiceLocator.isFeatureOff()) {
            return super.onTouchEvent(event);
        }
        touchX = event.getX();
        touchY = event.getY();
        postInvalidate();
        return super.onTouchEvent(event);
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
    }

    @Override
    public void setScrollY(int scrollY) {
        super.setScrollY(scrollY);
    }
}
