/*
 * Keeps a text view's text and its right compound drawable centered as one block. It right-aligns
 * the content through gravity, then in onDraw shifts the canvas left by half of the spare width.
 */
package com.velnovio.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * 右边有添加图标文字资源居中处理工具类
 */
public class DrawableCenterTextView extends AppCompatTextView {

    public DrawableCenterTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DrawableCenterTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyCenterGravity();
    }


    private void applyCenterGravity() {
        int gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        setGravity(gravity);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable[] drawables = getCompoundDrawables();
        Drawable rightDrawable = drawables[2];

        // Without a right drawable, no shift is applied and the text stays right-aligned.
        if (rightDrawable != null) {
            float textWidth = getPaint().measureText(getText().toString());

            int drawablePadding = getCompoundDrawablePadding();

            int drawableWidth = rightDrawable.getMinimumWidth();
            float bodyWidth = textWidth + drawableWidth + drawablePadding;

            // Shift = (body + horizontal padding - width) / 2, which is negative when there is
            // spare room. With width 300, paddings 10+10, text 100, drawable 24 and drawable
            // padding 6, body is 130 and the shift is (130+20-300)/2 = -75. That moves the block
            // from x 160–290 to 85–215, centered on 150.
            canvas.translate((bodyWidth + getPaddingLeft() + getPaddingRight() - getWidth()) / 2, 0);
        }
        super.onDraw(canvas);
    }

}
