/*
 * Draws one string of text that drifts across the screen and bounces back at the edges. Once
 * setShowText places the text and starts the Timer, the task calls updatePosition every 5 ms on
 * the Timer's background thread and then postInvalidate. onDraw then paints the text at posX/posY
 * on the UI thread. The bounce limits come from the screen size with the longer side as width, not
 * from the view's own size. Detaching from the window cancels the Timer.
 */
package com.base.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.base.common.StyleableIds;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

//在屏幕内移动并碰边反弹的文字控件
public class BallView extends View {
    /**
     * posX/posY are the baseline origin passed to drawText; marginX/marginY are the smallest left
     * and baseline coordinates before a bounce.
     */
    float posX = 15, posY = 50;
    float marginX = 15, marginY = 50;
    /**
     * 描述物体到自己的边接的距离
     * 给个边接，近似实现碰撞反弹的效果
     */
    float inset = 0;

    //运动方向和速度
    float velocityX = 1;
    /**
     * Each component is always plus or minus speed; at 0.03 px per 5 ms tick that is 200 ticks a
     * second, about 6 px per second on each axis.
     */
    float velocityY = 1;
    float speed = 0.03f;

    //要显示的文字
    private String text = "学习课程";

    //随机数，用于反弹时随机扰动运动方向和位置
    private final Random random = new Random();

    //屏幕尺寸的获取
    private final DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
    /**
     * The longer side is always treated as width, so a 1080x2340 screen gives 2340 wide and 1080
     * high in either orientation.
     */
    private int widthPixels = Math.max(metrics.widthPixels, metrics.heightPixels);
    private int heightPixels = Math.min(metrics.widthPixels, metrics.heightPixels);

    //基本画布部件，控制和绘制文字
    private final Timer timer = new Timer();
    /**
     * Runs on the Timer thread, which is why it uses postInvalidate rather than invalidate.
     */
    private final TimerTask task = new TimerTask() {
        @Override
        public void run() {
            updatePosition();
            postInvalidate();
        }
    };
    /**
     * Text bounds from getTextBounds; its width sets the right-edge limit and its size limits the
     * random start position.
     */
    private final Rect rect = new Rect();
    private final TextPaint paint = new TextPaint();

    public BallView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

/*-----------------------------------构造方法-------------------------------------*/
    public BallView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        paint.setAntiAlias(true);

        //attr定义文字的样式
        TypedArray ta = context.obtainStyledAttributes(attrs, StyleableIds.BallView);
        if (ta != null) {
            paint.setColor(ta.getColor(StyleableIds.BallView_textColor, Color.BLACK));
            paint.setShadowLayer(3, 0, 1, ta.getColor(StyleableIds.BallView_shadowColor, Color.BLACK));
            // getDimension returns pixels, so the fallback 30 is 30 px, not 30 sp.
            paint.setTextSize(ta.getDimension(StyleableIds.BallView_textSize, 30));
            ta.recycle();
        }

        // Measures the default text now so updatePosition has a width even before setShowText is
        // called.
        paint.getTextBounds(text, 0, text.length(), rect);

        // Picks a random sign for each axis, so the text starts off in one of four diagonal
        // directions.
        velocityX = random.nextInt(2) == 0 ? -speed : speed;
        velocityY = random.nextInt(2) == 0 ? -speed : speed;
    }

/*-----------------------------------更新绘制内容-------------------------------------*/
    //更新水球的坐标位置，用于实现撞点反弹
    private void updatePosition() {
        //坐标总是更新，仅在显示时做边界检测，未显示时getWidth的结果为0
        float x = posX + velocityX;
        float y = posY + velocityY;
        posX = x;
        posY = y;
        // Before layout the size is 0; the position still advances, but no bounce is checked.
        if (getWidth() == 0 || getHeight() == 0)
            return;
        // Example: widthPixels 2340, text width 120, x 2220.03 gives 2340.03 > 2340, so velocityX
        // becomes -0.03 and posX snaps to 2220. The vertical direction flips with 50% chance, and
        // posY shifts by 0 to 4 px (nextInt(5)) to vary the path.
        if (x - inset < marginX || x + inset + rect.width() > widthPixels) {
            velocityX = x - inset <= marginX ? speed : -speed;
            velocityY = random.nextInt(2) == 0 ? -velocityY : velocityY;
            posY = random.nextInt(2) == 0 ? posY - random.nextInt(5) : posY + random.nextInt(5);
            posX = x - inset <= marginX ? marginX : widthPixels - rect.width();
        }
        // y is the baseline, so the bottom check compares it directly with heightPixels and does
        // not add the text height; a hit snaps posY to marginY or heightPixels.
        if (y - inset < marginY || y + inset > heightPixels) {
            velocityY = y - inset <= marginY ? speed : -speed;
            velocityX = random.nextInt(2) == 0 ? -velocityX : velocityX;
            posX = random.nextInt(2) == 0 ? posX - random.nextInt(5) : posX + random.nextInt(5);
            posY = y - inset <= marginY ? marginY : heightPixels;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A cancelled Timer cannot take new tasks, so setShowText must not run after this.
        timer.cancel();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawText(text, posX, posY, paint);
    }

    public void setShadowTextColor(int colorId) {
        paint.setShadowLayer(3, 0, 1, colorId);
    }

    //设置要显示的文字，并初始化其位置
    public void setShowText(String text) {
        this.text = text;
        paint.getTextBounds(text, 0, text.length(), rect);
        // nextInt needs a positive bound, so the text must be smaller than the screen; with 2340
        // and width 120 posX starts in 0..2219.
        posX = random.nextInt(widthPixels - rect.width());
        posY = random.nextInt(heightPixels - rect.height());
        // Starts ticking after 5 ms, every 5 ms. One TimerTask can be scheduled only once, so a
        // second call throws IllegalStateException.
        timer.schedule(task, 5, 5);
    }

    //设置文字颜色
    public void setTextColor(int colorId) {
        paint.setColor(colorId);
    }

    public void setTextSize(int textSize) {
        // The value is in pixels. Bounce checks keep using the bounds measured by the constructor
        // or the last setShowText.
        paint.setTextSize(textSize);
    }
}
