/*
 * Radio button that centers its compound drawable and its text together as one block. onLayout
 * reads the compound drawables, pushes the text gravity toward the drawable's side and, for a top
 * or bottom drawable, records the text line height. onDraw then adds up drawable, padding and text
 * and translates the canvas by offSize so the block lands in the middle. Only the first drawable
 * found in the order left, right, top, bottom is used.
 */
package com.velnovio.proxy.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatRadioButton;

public class CenteredCompoundButton extends AppCompatRadioButton {

    /**
     * Line height from ceil(descent - ascent), set only in onLayout when there is a top or bottom
     * drawable.
     */
    private float textHeight;

    /**
     * the compound drawables captured on layout,
     * in the order left, top, right, bottom.
     */
    private Drawable[] compoundDrawables;

    /**
     * the offsize when draw content from center.
     */
    private float offSize;

    public CenteredCompoundButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDrawables();
    }

    /**
     * Value from the latest onDraw; it stays unchanged when there is no compound drawable.
     */
    public float getOffSize() {
        return offSize;
    }

    /**
     * Reads the compoundDrawables captured in onLayout, so layout must come before the first draw.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        int padding = getCompoundDrawablePadding();

        if (compoundDrawables[0] != null) {
            float textWidth = getPaint().measureText(getText().toString());
            float drawableWidth = compoundDrawables[0].getIntrinsicWidth();
            float bodyWidth = ((!TextUtils.isEmpty(getText()))) ? textWidth + drawableWidth + padding : drawableWidth;
            // The content starts at the left, so shifting right by half the spare width centers
            // it: width 200, 60 px text, a 24 px drawable and 8 px padding give a 92 px body and
            // offSize 54.
            offSize = (getWidth() - bodyWidth) / 2;
            canvas.translate(offSize, 0);
        } else if (compoundDrawables[2] != null) {
            float textWidth = getPaint().measureText(getText().toString());
            float drawableWidth = compoundDrawables[2].getIntrinsicWidth();
            float bodyWidth = ((!TextUtils.isEmpty(getText()))) ? textWidth + drawableWidth + padding : drawableWidth;
            // The content is pushed to the right, so the offset is negative and moves it left; the
            // same numbers give -54.
            offSize = (bodyWidth - getWidth()) / 2;
            canvas.translate(offSize, 0);
        } else if (compoundDrawables[1] != null) {
            // drawableWidth here holds the drawable's intrinsic height.
            float drawableWidth = compoundDrawables[1].getIntrinsicHeight();

            float bodyHeight = ((!TextUtils.isEmpty(getText()))) ? textHeight + drawableWidth + padding : drawableWidth;

            // Height 120, text height 17, a 48 px drawable and 6 px padding give a 71 px body and
            // offSize 24.5.
            offSize = (getHeight() - bodyHeight) / 2;
            canvas.translate(0, offSize);
        } else if (compoundDrawables[3] != null) {
            float drawableWidth = compoundDrawables[3].getIntrinsicHeight();
            float bodyHeight = ((!TextUtils.isEmpty(getText()))) ? textHeight + drawableWidth + padding : drawableWidth;
            offSize = (bodyHeight - getHeight()) / 2;
            canvas.translate(0, offSize);
        }

        // Runs after the translate, so the text and drawables are drawn in the shifted space; the
        // translation is not undone here.
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        compoundDrawables = getCompoundDrawables();

        // The gravity pushes the content against the drawable's side, which is the starting
        // position the offsets in onDraw assume.
        if (compoundDrawables[0] != null || compoundDrawables[2] != null) {
            int gravity = compoundDrawables[0] != null
                    ? Gravity.LEFT
                    : Gravity.RIGHT;

            setGravity(gravity | Gravity.CENTER_VERTICAL);
        } else if (compoundDrawables[1] != null || compoundDrawables[3] != null) {
            int gravity = compoundDrawables[1] != null
                    ? Gravity.TOP
                    : Gravity.BOTTOM;

            setGravity(gravity | Gravity.CENTER_HORIZONTAL);
            Paint.FontMetrics fm = getPaint().getFontMetrics();
            textHeight = (float) Math.ceil(fm.descent - fm.ascent);
        }

        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Called from the constructor before subclass field initializers run, so overrides must not
     * depend on those initializers.
     */
    void initDrawables() {
    }
}
