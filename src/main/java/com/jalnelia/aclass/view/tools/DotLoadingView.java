/*
 * Draws three small dots in a row whose opacities fill in one after another, driven by a repeating
 * one-second animator. The animator counts from 0 to 90; onAnimationUpdate stores each value and
 * invalidates, and onDraw asks getDotAlpha for each dot's share of that value. The animator is
 * built in the constructor but runs only once start is called. stop, also called on detach,
 * removes its listeners and discards it.
 */
package com.jalnelia.aclass.view.tools;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.core.content.ContextCompat;

import com.luck.picture.lib.R;

/**
 * 小圆点的等待view
 */
public class DotLoadingView extends View {

    // 点半径
    private int dotRadius;
    // 点与点的间距
    private int dotGap;
    // 画笔
    private Paint paint;
    // 绘制的动画范围
    private int animationRange = 90;
    // 动画分段
    private int dotSegment = animationRange / 3;
    // 动画
    private ValueAnimator animator;
    // 动画值
    private int animatedValue;


    public DotLoadingView(Context context) {
        this(context, null);
    }

    public DotLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DotLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Each dot owns one 30-unit segment of the 0 to 90 range, and its alpha is its position inside
     * that segment, clamped to 0..1. At value 45, dot 0 is 1, dot 1 is 0.5 and dot 2 is 0; an
     * index outside 0 to 2 gets 0.
     */
    private float getDotAlpha(int index) {
        float alpha = 0.0f;
        switch (index) {
            case 0:
                alpha = (animatedValue * 1.0f) / dotSegment;
                break;
            case 1:
                alpha = ((animatedValue - dotSegment) * 1.0f) / dotSegment;
                break;
            case 2:
                alpha = ((animatedValue - dotSegment * 2) * 1.0f) / dotSegment;
                break;
        }
        if (alpha < 0) {
            alpha = 0;
        }
        if (alpha > 1) {
            alpha = 1;
        }
        return alpha;
    }

    /**
     * 初始化
     */
    private void init() {
        dotRadius = getResources().getDimensionPixelSize(R.dimen.dp_2);
        dotGap = getResources().getDimensionPixelSize(R.dimen.dp_4);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(ContextCompat.getColor(getContext(), com.jalnelia.upload.R.color.color_666666));
        setupAnimator();
    }

    /**
     * 更新动画
     */
    private void onAnimationUpdate(ValueAnimator animation) {
        animatedValue = (int) animation.getAnimatedValue();
        invalidate();
    }

    /**
     * 停止动画
     */
    private void stopAnimator() {
        if (animator != null) {
            animator.removeAllUpdateListeners();
            animator.removeAllListeners();
            animator.cancel();
            animator = null;
        }
    }

    /**
     * 设置动画
     */
    private void setupAnimator() {
        animator = ValueAnimator.ofInt(0, animationRange).setDuration(1000);
        animator.setInterpolator(new LinearInterpolator());
        // Repeats with the default restart mode, so once all three dots are full they drop back to
        // transparent together.
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(this::onAnimationUpdate);

    }

    // 停止动画
    public void stop() {
        stopAnimator();
    }

    // 开启动画
    public void start() {
        // Cancelling first makes a running animator start again from 0.
        animator.cancel();
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        stop();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < 3; i++) {
            float alpha = getDotAlpha(i);
            paint.setAlpha((int) (alpha * 255));
            // Each centre x steps by one diameter plus the gap: with radius 2 and gap 4 the
            // centres are 2, 10 and 18. The centre y is the radius, so the dots sit against the
            // top edge.
            float cx = i * dotRadius * 2 + i * dotGap + dotRadius;
            canvas.drawCircle(cx, dotRadius, dotRadius, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Exact fit for three dots and two gaps, e.g. radius 2 and gap 4 give 20 by 4, before
        // resolveSize applies the parent's constraints.
        int w = dotRadius * 2 * 3 + dotGap * 2;
        int h = dotRadius * 2;
        w = resolveSize(w, widthMeasureSpec);
        h = resolveSize(h, heightMeasureSpec);
        setMeasuredDimension(w, h);
    }
}
