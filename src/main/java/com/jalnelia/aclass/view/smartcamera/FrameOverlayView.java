/*
 * Draws a translucent, filled quadrilateral over the preview from four corner points. Each corner
 * is interpolated linearly from fromPoints to toPoints by progress. A 100 ms ValueAnimator drives
 * progress from 0 to 1, redraws at each step, and pins progress to 1 at the end. clear empties
 * both point sets, so onDraw then draws nothing.
 */
package com.jalnelia.aclass.view.smartcamera;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class FrameOverlayView extends View implements OverlayView {
    private Paint paint = new Paint();
    private Point[] fromPoints;
    private Point[] toPoints;
    /**
     * 0 draws the fromPoints corners and 1 draws the toPoints corners.
     */
    private float progress = 0.0F;
    /**
     * Reused and reset on every draw, so onDraw allocates no new Path.
     */
    private Path path = new Path();
    private ValueAnimator animator;

    public FrameOverlayView(Context context) {
        this(context, null);
    }

    public FrameOverlayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FrameOverlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupPaintAndAnimator();
    }

    private void drawQuad(Canvas canvas, Point[] points) {
        // Null, or any count other than four, draws nothing.
        if (points == null || points.length != 4) return;
        path.reset();
        path.moveTo(interpolatedX(0), interpolatedY(0));
        for (int i = 1; i < points.length; ++i) {
            path.lineTo(interpolatedX(i), interpolatedY(i));
        }
        path.close();
        canvas.drawPath(path, paint);
    }

    /**
     * Example: from x 100 to x 200 at progress 0.25 gives 100 + 100 * 0.25 = 125. Without
     * fromPoints the target is returned directly. When set, fromPoints must have as many entries
     * as toPoints.
     */
    private float interpolatedX(int index) {
        float to = toPoints[index].x;
        Point[] pointArr = fromPoints;
        if (pointArr != null) {
            float from = pointArr[index].x;
            return from + ((to - from) * progress);
        }
        return to;
    }

    private float interpolatedY(int index) {
        float to = toPoints[index].y;
        Point[] pointArr = fromPoints;
        if (pointArr != null) {
            float from = pointArr[index].y;
            return from + ((to - from) * progress);
        }
        return to;
    }

    private void setupPaintAndAnimator() {
        paint.setColor(0xFFFFFFFF);
        // 166 of 255 makes the white fill about 65% opaque.
        paint.setAlpha(166);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(2.0f);
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);

        animator = ValueAnimator.ofFloat(0.0F, 1.0F).setDuration(100);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // postInvalidate, rather than invalidate, allows the redraw request from any
                // thread.
                FrameOverlayView.this.progress = (float) valueAnimator.getAnimatedValue();
                FrameOverlayView.this.postInvalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(final Animator animation) {
                // Forces the final frame to sit exactly on the target points.
                FrameOverlayView.this.progress = 1.0f;
                FrameOverlayView.this.postInvalidate();
            }
        });
    }

    @Override
    public void clear() {
        clearPoints();
    }

    @Override
    public View getView() {
        return this;
    }

    public void clearPoints() {
        this.toPoints = null;
        this.fromPoints = null;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawQuad(canvas, this.toPoints);
    }
}
