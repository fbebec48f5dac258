/*
 * Draws the same animated red and blue split bar as the flat version, but with rounded ends. Each
 * half is rendered as the union of a half-ellipse cap and a rectangle. setPkProgress animates
 * progressPercent over 400 ms and raises needsRedraw. A background loop paints into a Surface
 * wrapping the TextureView's texture while needsRedraw is set, or until five frames follow the
 * last animation. The loop can be stopped by release and started again when a new surface texture
 * arrives; the drawing flag keeps a second loop from starting. After release the animator is gone,
 * and new targets are applied without animation.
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
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.animation.LinearInterpolator;

import com.base.common.DensityUtils;
import com.luck.picture.lib.R;
import com.jalnelia.aclass.utils.AppThreadFactory;
import com.drariza.rtc.pellemex.RecorderLog;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class PkRoundedProgressBase extends TextureView {
    private final String tag = PkRoundedProgressBase.class.getSimpleName();
    protected int progress;
    /**
     * Pixels left blank on each side of the split, so the colours end up 2 × gap apart.
     */
    protected int gap = DensityUtils.dpToPxFloat(2.0f);
    /**
     * drawProgress clamps progressPercent into [0.03, 0.97] so neither colour vanishes.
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
    /**
     * Radius of the rounded caps, and also how far each rectangle is inset from its edge.
     */
    private float outerRadii;
    protected float progressPercent;
    /**
     * Signed change from the previous target, used to interpolate backwards from progress.
     */
    private int progressDelta;

    protected RectF rectF;
    protected ValueAnimator animator;
    /**
     * Raised by animation updates to ask the loop for frames; cleared when an animation ends.
     */
    AtomicBoolean needsRedraw = new AtomicBoolean(false);
    /**
     * Frames drawn since the last animation ended or the last new surface; the loop draws until
     * this reaches five.
     */
    AtomicInteger frameCount = new AtomicInteger(0);
    /**
     * Cleared by release, which ends the draw loop; a new draw thread is started when a surface
     * becomes available again.
     */
    AtomicBoolean running = new AtomicBoolean(true);
    /**
     * True while a draw loop runs on some thread; compareAndSet on it decides who may start or
     * resume a loop.
     */
    AtomicBoolean drawing = new AtomicBoolean(false);

    public PkRoundedProgressBase(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PkRoundedProgressBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Horizontal distance from the centre of a circle with the given radius
     * to the points where it crosses a chord of the given length.
     */
    private float computeCircleOffset(float radius, int measure) {
        // Integer division halves the measure: a height of 31 is treated like 30, giving a half of
        // 15.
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


        animator = ValueAnimator.ofFloat(0, 1).setDuration(400);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Interpolates back from the new target: moving from 60 to 40 gives progressDelta
                // −20, so t = 0 yields 60 and t = 1 yields 40.
                float factor = 1 - (float) animation.getAnimatedValue();
                float posx = progress - progressDelta * factor;
                progressPercent = (posx / 100f);
                Log.w(tag, "onAnimationUpdate(), progress progressPercent is " + progressPercent);
                needsRedraw.set(true);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                Log.w(tag, "onAnimationEnd(), progress progressPercent is " + progressPercent);
                // A fresh five-frame budget lets the loop paint the end value after needsRedraw
                // drops.
                frameCount.set(0);
                needsRedraw.set(false);
            }


        });

        //异步绘制进度条
        Runnable drawLoop = new Runnable() {
            @Override
            public void run() {
                drawing.set(true);
                // Rebuilt on every run, including the in-thread restart below, so it follows the
                // current size.
                final Rect rect = new Rect(0, 0, width, height);
                Canvas canvas;
                while (running.get()) {
                    // Draws only while animating or while the five-frame budget is unspent;
                    // otherwise it just sleeps.
                    if (needsRedraw.get() || frameCount.get() < 5) {
                        try {
                            canvas = surface.lockCanvas(rect);
                            drawProgress(canvas);
                            surface.unlockCanvasAndPost(canvas);
                            frameCount.incrementAndGet();
                        } catch (Exception e) {
                            // Any failure to lock, draw or post is logged, and the loop tries
                            // again 10 ms later.
                            RecorderLog.logWarn(tag, "draw thread " + e.getMessage());
                        }
                    }
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Clearing drawing and then re-checking running covers the case where a new
                // texture set running true but saw drawing still set, and so started no thread;
                // this thread then resumes the loop by calling run again.
                drawing.set(false);
                if (running.get() && drawing.compareAndSet(false, true)) {
                    run();
                }
            }
        };
        setSurfaceTextureListener(new SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                // The drawing flag keeps a second draw thread from being started if a new surface
                // texture arrives while one is still running.
                PkRoundedProgressBase.this.surface = new Surface(surface);
                // running and frameCount are reset for the new Surface, so a loop still winding
                // down carries on and the new surface gets five frames even without an animation.
                running.set(true);
                frameCount.set(0);
                if (drawing.compareAndSet(false, true)) {
                    AppThreadFactory.createThreadWithTag(drawLoop, "PKProgressRounded").start();
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Returning false tells TextureView not to release the SurfaceTexture itself, per
                // its listener contract.
                return false;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });

        // progress is still 0, so the bar first sweeps from the left edge (clamped to 3%) to the
        // middle.
        setPkProgress(50);

    }

    /**
     * Created in onSurfaceTextureAvailable; only the draw loop and release use it.
     */
    Surface surface;

    protected void drawProgress(Canvas canvas) {
        // With a width of 300 px the clamp keeps the split at least 9 px from either edge.
        if (progressPercent < minProgress) {
            progressPercent = minProgress;
        } else if ((1 - progressPercent) < minProgress) {
            progressPercent = 1 - minProgress;
        }
        canvas.drawColor(Color.WHITE);
        //draw left to center
        float positionX = width * progressPercent;
        Log.w(tag, "onDraw(), progress progressPercent is " + progressPercent);
        Log.w(tag, "onDraw(), progress width is " + positionX);
        // The left rectangle starts at outerRadii, where the cap's straight side lies: width 300,
        // radius 15 and progressPercent 0.5 give a rectangle from 15 to 150 − gap.
        rectF.set(outerRadii, 0, positionX - gap, height);
        rectPath.reset();
        rectPath.addRect(rectF, Path.Direction.CW);
        clipPath.reset();
        clipPath.set(leftArcPath);
        // The union joins the half-ellipse spanning x = 0 to 2 × outerRadii with the rectangle
        // into one filled shape.
        clipPath.op(rectPath, Path.Op.UNION);
        // The gradient starts at x = 0 so the cap is coloured too, not only the rectangle.
        Shader linearGradient = new LinearGradient(0, 0, positionX - gap, 0, resolveColor(R.color.color_ff3454), resolveColor(R.color.color_ff798E), Shader.TileMode.CLAMP);
        paint.setShader(linearGradient);
        canvas.drawPath(clipPath, paint);


        //draw right to center
        clipPath.reset();
        clipPath.set(rightArcPath);
        float startX = positionX + gap;
        // The right rectangle stops at width − outerRadii, where the right cap begins, while the
        // gradient runs on to the full width.
        rectF.set(startX, 0, width - outerRadii, height);
        rectPath.reset();
        rectPath.addRect(rectF, Path.Direction.CCW);
        linearGradient = new LinearGradient(startX, 0, width, 0, resolveColor(R.color.color_3ea5ff), resolveColor(R.color.color_2e76ec), Shader.TileMode.CLAMP);
        paint.setShader(linearGradient);
        clipPath.op(rectPath, Path.Op.UNION);
        canvas.drawPath(clipPath, paint);
    }

    /**
     * Safe to call more than once; the animator is nulled after the first call, so any later
     * setPkProgress jumps straight to the new value.
     */
    public void release() {
        // Clearing running ends the loop within about one sleep; a later new texture sets it
        // again.
        running.set(false);
        if (animator != null) {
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
        // Cached because drawProgress and the draw loop read the size outside layout.
        width = getMeasuredWidth();
        height = getMeasuredHeight();
        float middleY = (height * 1.0f) / 2;
        bounds.set(0, 0, width, height);
        float offset = computeCircleOffset(outerRadii, height);
        leftArcPath.reset();
        rightArcPath.reset();
        // The float overload of Path.addArc exists only from API 21; older versions use full
        // circles inset by outerRadii from each edge.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Half ellipses spanning the full height form the rounded ends. Paths are reset
            // first, so each measure pass rebuilds them.
            leftArcPath.addArc(0, 0, outerRadii * 2, height, -270, 180);
            // Angles are measured clockwise from the positive x axis with y pointing down. The
            // left arc starts at −270°, the same angle as 90° (the bottom), and sweeps +180°
            // through the left side to the top. The right arc starts at the bottom and sweeps
            // −180° through the right side to the top.
            rightArcPath.addArc(width - outerRadii * 2, 0, width, height, 90, -180);
        } else {
            // When outerRadii is half the height, these circles touch the top and bottom, matching
            // the arcs above.
            leftArcPath.addCircle(outerRadii, middleY, outerRadii, Path.Direction.CW);
            rightArcPath.addCircle(width - outerRadii, middleY, outerRadii, Path.Direction.CW);
        }
    }

    /**
     * Only stored; the caps and rectangle insets use it from the next onMeasure on.
     */
    public void setOuterRadii(float outerRadii) {
        this.outerRadii = outerRadii;
    }

    /**
     * pkProgress scope from [0, 100]
     */
    public void setPkProgress(int pkProgress) {
        if (this.progress == pkProgress) {
            return;
        }
        if (animator == null) {
            progress = pkProgress;
            // progressPercent is written directly and frameCount reset, giving any loop that runs
            // five frames to paint the new value.
            progressPercent = pkProgress / 100f;
            frameCount.set(0);
            return;
        }
        if (animator.isRunning()) {
            // end() jumps to the final value and fires onAnimationEnd, so the new delta starts
            // from the previous target.
            animator.end();
        }
        progressDelta = pkProgress - progress;
        progress = pkProgress;
        animator.start();
    }
}
