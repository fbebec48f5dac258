/*
 * A text view that can draw a blinking vertical cursor bar in its centre and a black dot over it.
 * setSelection switches blinking on; each onDraw then flips blinkCount, draws the bar on even
 * counts and posts blinkRunnable to invalidate 500 ms later, so the redraws keep the blink going
 * while blinking stays true. showDot and hideDot set the dot flag and radius and redraw.
 */
package com.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.base.common.CommonColorIds;
import com.base.common.DensityUtils;

public class CursorView extends AppCompatTextView {

    private boolean blinking = false;
    /**
     * Its parity decides whether the bar is drawn in the current frame.
     */
    int blinkCount = 0;
    Runnable blinkRunnable = new Runnable() {

        @Override
        public void run() {
            CursorView.this.invalidate();

        }
    };
    private boolean dotVisible;
    private float cursorRadius;

    public CursorView(Context context) {
        this(context, null);

    }

    public CursorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    private Paint paint = new Paint();

    public CursorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint.setColor(getResources().getColor(CommonColorIds.colorBackground));
    }

    private void drawCursorLine(Canvas canvas){
        // The bar spans the middle half of the height: a view 40 px tall draws it from 10 to 30.
        int paddingVertical = getHeight()/4;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            // On API 21 and up the bar is a 2 dp wide rounded rectangle centred horizontally, in
            // the colorBackground colour set in the constructor.
            canvas.drawRoundRect(getWidth()/2- DensityUtils.dpToPx(1), 0+paddingVertical//left、top
                    , getWidth()/2+DensityUtils.dpToPx(1), getHeight()-paddingVertical//right、bottom
                    , DensityUtils.dpToPx(1), 0, paint);//rx、ry
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
                setPadding(DensityUtils.dpToPx(16), 0, DensityUtils.dpToPx(16), 0);
            }
        }else {
            // Older versions draw a plain line with the paint's default stroke width.
            canvas.drawLine(getWidth()/2 //startX
                    , 0+paddingVertical //startY
                    , getWidth()/2//stopX
                    , getHeight()-paddingVertical//stopY
                    , paint);
        }

    }

    public void hideDot() {
        dotVisible = false;
        invalidate();
    }

    /**
     * A radius of 0 means a quarter of the current width: an 80 px wide view gets a 20 px dot, and
     * a view not yet laid out gets 0.
     */
    public void showDot(float radius) {
        dotVisible = true;
        if (radius == 0) {
            cursorRadius = getWidth() / 4;
        } else {
            cursorRadius = radius;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (dotVisible) {
            Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            dotPaint.setColor(Color.BLACK);
            dotPaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, cursorRadius, dotPaint);
        }

        // The loop ends on its own once blinking is false, since nothing reposts; removing
        // callbacks first keeps a single pending runnable even when onDraw runs for other reasons.
        if (blinking) {

            blinkCount %= 2;
            if (blinkCount == 0) {
                drawCursorLine(canvas);
            }
            blinkCount += 1;
            removeCallbacks(blinkRunnable);
            postDelayed(blinkRunnable, 500);
        }
    }

    /**
     * Does not invalidate, so blinking starts or stops on the next draw.
     */
    public void setSelection(boolean selection) {
        blinking = selection;
    }

}
