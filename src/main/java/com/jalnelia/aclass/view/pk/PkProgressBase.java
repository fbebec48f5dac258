/*
 * Draws a two-colour split bar on a TextureView from a background thread. A red gradient fills the
 * left side up to the split point and a blue gradient fills the rest, with a white gap between
 * them. setPkProgress takes a 0–100 target and starts a 400 ms ValueAnimator whose updates move
 * progressPercent from the old value to the new one and raise needsRedraw. The draw thread starts
 * when the surface texture becomes available and polls every 10 ms. It paints while needsRedraw is
 * set, or until five frames have been drawn since the last animation ended. onMeasure caches the
 * size used for drawing, and release stops the loop, drops the animator and frees the Surface.
 */
package com.jalnelia.aclass.view.pk;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.animation.LinearInterpolator;

import com.base.common.DensityUtils;
import com.luck.picture.lib.R;
import com.jalnelia.aclass.utils.AppThreadFactory;
import com.drariza.rtc.pellemex.RecorderLog;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class PkProgressBase extends TextureView {
    private final String tag = PkProgressBase.class.getSimpleName();
    protected int progress;
    /**
     * Pixels left blank on each side of the split point, so the two colours end up 2 × gap apart.
     */
    protected int gap = DensityUtils.dpToPxFloat(2.0f);
    /**
     * Smallest share of the width either side may show; drawProgress clamps progressPercent into
     * [0.03, 0.97].
     */
    protected final float minProgress = 0.03f;

    //left and right path
    private Path leftArcPath = new Path();
    private Path rightArcPath = new Path();
    private Path clipPath = new Path();
    protected int redColor;
    protected int blueColor;

    protected Paint paint;
    protected Path rectPath;

    protected Rect bounds;
    protected int width;
    protected int height;
    private float outerRadii;
    /**
     * Current split as a fraction of the width; the animator writes it and the draw thread reads
     * it.
     */
    protected float progressPercent;
    /**
     * Signed change from the previous target; the animator uses it to interpolate backwards from
     * progress.
     */
    private int progressDelta;

    protected RectF rectF;
    protected ValueAnimator animator;
    AtomicBoolean needsRedraw = new AtomicBoolean(false);
    /**
     * Frames drawn since the last animation ended; the loop keeps drawing until this reaches five,
     * so the final value is painted after needsRedraw is cleared.
     */
    AtomicInteger frameCount = new AtomicInteger(0);
    AtomicBoolean running = new AtomicBoolean(true);

    public PkProgressBase(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PkProgressBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Horizontal distance from the centre of a circle with the given radius
     * to the points where it crosses a chord of the given length.
     */
    private float computeCircleOffset(float radius, int measure) {
        // measure / 2 is integer division: a radius of 15 with a height of 30 gives sqrt(225 −
        // 225) = 0, and a height of 31 also halves to 15. The radius must be at least half the
        // measure for a real root.
        return (float) Math.sqrt(Math.pow(radius, 2) - Math.pow(measure / 2, 2));
    }

    private int resolveColor(int resID) {
        return getResources().getColor(resID);
    }

    private void initView() {
        blueColor = getResources().getColor(R.color.pk_blue);
        redColor = getResources().getColor(R.color.pk_red);
        progress = 0;
        progressPercent = .5f;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        rectPath = new Path();
        bounds = new Rect();
        rectF = new RectF();


        // A linear run from 0 to 1 over 400 ms; the update listener turns this fraction into a
        // position between the old and new progress.
        animator = ValueAnimator.ofFloat(0, 1).setDuration(400);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Interpolates backwards from the new target: moving from 50 to 80 gives
                // progressDelta 30, so t = 0 yields 50, t = 0.5 yields 65 and t = 1 yields 80,
                // i.e. progressPercent 0.5 to 0.8.
                float factor = 1 - (float) animation.getAnimatedValue();
                float posx = progress - progressDelta * factor;
                progressPercent = (posx / 100f);
                needsRedraw.set(true);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Resetting frameCount grants the loop five more frames after needsRedraw drops,
                // so the end value reaches the screen.
                frameCount.set(0);
                needsRedraw.set(false);
            }


        });

        //异步绘制进度条
        Thread thread = AppThreadFactory.createThreadWithTag(new Runnable() {
            @Override
            public void run() {
                // The dirty rect is fixed from width and height as they stand when the thread
                // begins.
                final Rect rect = new Rect(0, 0, width, height);
                Canvas canvas;
                while (running.get()) {
                    // Draws only while an animation is running or the post-animation budget of
                    // five frames is unspent; otherwise it just sleeps.
                    if (needsRedraw.get() || frameCount.get() < 5) {
                        try {
                            canvas = surface.lockCanvas(rect);
                            drawProgress(canvas);
                            surface.unlockCanvasAndPost(canvas);
                            frameCount.incrementAndGet();
                        } catch (Exception e) {
                            RecorderLog.logWarn(tag, "draw thread " + e.getMessage());
                        }
                    }
                    try {
                        // The 10 ms sleep caps the loop at roughly 100 frames per second and keeps
                        // it from spinning while idle.
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, "pk_progress");
        setSurfaceTextureListener(new SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                // Wraps the texture in a Surface so the background thread can lock canvases on it.
                PkProgressBase.this.surface = new Surface(surface);
                // isAlive guards against starting the thread while it already runs; any exception
                // from start is printed.
                synchronized (thread) {
                    try {
                        if (!thread.isAlive()) {
                            thread.start();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Returning false tells TextureView not to release the SurfaceTexture itself, per
                // its listener contract.
                needsRedraw.set(true);
                return false;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                // Each texture update raises needsRedraw, so the loop treats it like an animation
                // step.
                needsRedraw.set(true);
            }
        });

        // Starts the first animation: progress is still 0, so the bar sweeps from the left edge
        // (clamped to 3%) to the middle over 400 ms.
        setPkProgress(50);

    }

    /**
     * Created in onSurfaceTextureAvailable; only the draw thread and release use it.
     */
    Surface surface;

    protected void drawProgress(Canvas canvas) {
        // Keeps at least 3% of each colour visible: with a width of 300 px the split never comes
        // closer than 9 px to either edge.
        if (progressPercent < minProgress) {
            progressPercent = minProgress;
        } else if ((1 - progressPercent) < minProgress) {
            progressPercent = 1 - minProgress;
        }
        // The whole canvas is cleared to white first, which also leaves the gap between the halves
        // white.
        canvas.drawColor(Color.WHITE);
        //draw left to center
        float positionX = width * progressPercent;
        // The left rectangle runs from x = 0 to gap pixels short of the split; width 300 and
        // progressPercent 0.5 put the split at 150.
        rectF.set(0, 0, positionX - gap, height);
        rectPath.reset();
        rectPath.addRect(rectF, Path.Direction.CW);
        clipPath.reset();
        clipPath.set(leftArcPath);
        // The red gradient spans only the left rectangle, so its full colour range shows whatever
        // the split.
        Shader linearGradient = new LinearGradient(0, 0, positionX - gap, 0, resolveColor(R.color.color_ff3454), resolveColor(R.color.color_ff798E), Shader.TileMode.CLAMP);
        paint.setShader(linearGradient);
        canvas.drawPath(rectPath, paint);


        //draw right to center
        clipPath.reset();
        clipPath.set(rightArcPath);
        // The right side starts gap pixels past the split and runs to the right edge, with a blue
        // gradient over that span.
        float startX = positionX + gap;
        rectF.set(startX, 0, width, height);
        rectPath.reset();
        rectPath.addRect(rectF, Path.Direction.CCW);
        linearGradient = new LinearGradient(startX, 0, width, 0, resolveColor(R.color.color_3ea5ff), resolveColor(R.color.color_2e76ec), Shader.TileMode.CLAMP);
        paint.setShader(linearGradient);
        canvas.drawPath(rectPath, paint);
    }

    public void release() {
        // Clearing running makes the draw loop exit within about one 10 ms sleep.
        running.set(false);
        if (animator != null) {
            // Update listeners are removed before cancel so no late update rewrites
            // progressPercent; the field is then nulled.
            animator.removeAllUpdateListeners();
            if (animator.isRunning()) {
                animator.cancel();
            }
            animator = null;
        }
        if (surface != null) {
            surface.release();
        }
    }

    public float getOuterRadii() {
        return outerRadii;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        release();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Cached because drawProgress and the draw thread read the size outside layout.
        width = getMeasuredWidth();
        height = getMeasuredHeight();
        float middleY = (height * 1.0f) / 2;
        bounds.set(0, 0, width, height);
        // With outerRadii 15 and height 30 the offset is 0, so each circle is centred exactly on
        // its edge.
        float offset = computeCircleOffset(outerRadii, height);
        // Circles sit outside the view by offset, so only a chord of height crosses each edge.
        // Paths are reset first, so each measure pass rebuilds them.
        leftArcPath.reset();
        rightArcPath.reset();
        leftArcPath.addCircle(0 - offset, middleY, outerRadii, Path.Direction.CW);
        rightArcPath.addCircle(width + offset, middleY, outerRadii, Path.Direction.CW);
    }

    /**
     * Only stored; the arc paths pick it up on the next onMeasure, so set it before layout.
     */
    public void setOuterRadii(float outerRadii) {
        this.outerRadii = outerRadii;
    }

    /**
     * pkProgress scope from [0, 100]
     */
    public void setPkProgress(int pkProgress) {
        // Repeating the current target does nothing, so no animation restarts.
        if (this.progress == pkProgress) {
            return;
        }
        if (animator.isRunning()) {
            // end() jumps a running animation to its final value and fires onAnimationEnd, so the
            // new delta is measured from the previous target, not from a midpoint.
            animator.end();
        }
        progressDelta = pkProgress - progress;
        progress = pkProgress;
        animator.start();
    }
}
