/*
 * Plays a countdown of number images, cross-fading from one to the next once per second, then
 * calls back when time runs out. startCountdown drives a CountDownTimer. Each tick picks the image
 * for the remaining whole seconds through showImage and restarts a 250 ms animator. Each animator
 * update stores progress and invalidates, and onDraw uses progress to fade and scale the outgoing
 * and incoming bitmaps. The image size, given to the constructor or derived in onMeasure, sizes
 * both the decoded bitmaps and the view. The view is 1.5 times the image so the enlarged incoming
 * image fits. release cancels the timer and animator and recycles the bitmaps.
 */
package com.jalnelia.aclass.view.tools;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.base.view.BitmapUtils;
import com.luck.picture.lib.R;

public class CountdownView extends View {

    // 图片宽度
    private int imageWidth;
    // 图片高度
    private int imageHeight;
    // 当前的bitmap
    private Bitmap currentBitmap;
    // 上一个bitmap
    private Bitmap previousBitmap;
    // 视图的宽
    private int viewWidth;
    // 视图的高
    private int viewHeight;
    // 矩阵
    private Matrix matrix;
    // 画笔
    private Paint paint;
    // 动画的进度 (0~1)
    private float progress;
    // 渐变动画的时长
    private final int fadeDuration = 250;
    // 计时器额外的时长
    private final int tickInterval = 350;
    // 动画
    private ValueAnimator progressAnimator;
    // 计时器
    private CountDownTimer countdownTimer;
    // 数值图资源
    private int[] answerImages = {R.drawable.ic_cd_answer_1, R.drawable.ic_cd_answer_2, R.drawable.ic_cd_answer_3};

    public CountdownView(Context context) {
        this(context, null);
    }

    public CountdownView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 构造函数
     *
     * @param imageWidth  图片宽度
     * @param imageHeight 图片高度
     */
    public CountdownView(Context context, int imageWidth, int imageHeight) {
        // Runs the one-argument chain first so the matrix, paint and animator exist, then stores
        // the image size that loadBitmap and onMeasure use.
        this(context);
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
    }

    public CountdownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    /**
     * 读取图片
     *
     * @param resId 资源ID
     * @return 位图
     */
    private Bitmap loadBitmap(int resId) {
        // Bitmaps are decoded at imageWidth by imageHeight, the same size onDraw centres, so both
        // fields must be positive before the first tick loads an image.
        return BitmapUtils.createBitmapFromResource(getContext(), resId, imageWidth, imageHeight);
    }

    /**
     * 初始化画笔
     */
    private void initPaint() {
        matrix = new Matrix();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Progress runs linearly from 0 to 1 over fadeDuration and does not repeat; each timer
        // tick starts it again.
        progressAnimator = ValueAnimator.ofFloat(0, 1).setDuration(fadeDuration);
        progressAnimator.setInterpolator(new LinearInterpolator());
        progressAnimator.addUpdateListener(this::onAnimationUpdate);
    }

    /**
     * 动画数值更新
     */
    private void onAnimationUpdate(ValueAnimator animation) {
        progress = (float) animation.getAnimatedValue();
        invalidate();
    }

    /**
     * 释放位图对象
     *
     * @param bitmap 位图对象
     */
    private void recycleBitmap(Bitmap bitmap) {
        // Null and already recycled bitmaps are skipped, so release can run more than once.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * 释放两个位图防止内存泄漏。
     */
    private void releaseBitmaps() {
        // 回收两个位图
        recycleBitmap(currentBitmap);
        recycleBitmap(previousBitmap);

        System.gc();
    }

    /**
     * 取消动画
     */
    private void cancelAnimator() {
        if (progressAnimator != null) {
            progressAnimator.cancel();
            progressAnimator = null;
        }
    }

    /**
     * 取消计数器
     */
    private void cancelTimer() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
    }

    /**
     * 显示图片
     *
     * @param number 秒数
     */
    private void showImage(int number) {
        // 设置上一张位图
        if (currentBitmap == null) {
            previousBitmap = null;
        } else {
            // The outgoing image is kept as an immutable copy, so it can still fade out after
            // currentBitmap is replaced below.
            previousBitmap = currentBitmap.copy(currentBitmap.getConfig(), false);
        }
        // 加载新的位图
        if (number > 0 && number <= 3) {
            // Only 1 to 3 have images; 0, negatives and larger counts leave no incoming image, so
            // only the previous one fades out, as on the last tick or on ticks above 3 in a longer
            // countdown.
            currentBitmap = loadBitmap(answerImages[number - 1]);
        } else {
            currentBitmap = null;
        }
    }

    /**
     * 重起动画
     */
    private void restartAnimation() {
        // Cancelling first makes a fade still running from the previous tick start again from
        // progress 0.
        progressAnimator.cancel();
        progressAnimator.start();
    }

    /**
     * 释放（清理内存）
     */
    public void release() {
        // The timer is stopped first so no tick can load or copy a bitmap after the bitmaps are
        // recycled.
        cancelTimer();
        cancelAnimator();
        releaseBitmaps();
    }

    /**
     * 接口回调
     */
    public interface OnFinishListener {
        void onFinish();
    }

    /**
     * 开始倒计时
     *
     * @param seconds  秒数
     */
    public void startCountdown(int seconds, OnFinishListener listener) {
        cancelTimer();
        // tickInterval adds 350 ms to the total so ticks land just above whole seconds: for 3
        // seconds, remaining times near 3350, 2350 and 1350 ms truncate to 3, 2 and 1, instead of
        // a slightly late tick at a whole second truncating one lower.
        countdownTimer = new CountDownTimer(seconds * 1000 + tickInterval, 1000) {
            @Override
            public void onTick(long l) {
                // Truncates remaining milliseconds to whole seconds, e.g. 2349 gives 2.
                int number = (int) (l * 1.0f / 1000.0f);
                showImage(number);
                restartAnimation();
            }

            @Override
            public void onFinish() {
                if (listener != null) {
                    listener.onFinish();
                }
            }
        };
        countdownTimer.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Detaching stops the timer and animator and frees the bitmaps, so no tick or redraw runs
        // for a view that has left the window.
        release();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until onMeasure has set a positive view size.
        if (viewWidth > 0 && viewHeight > 0) {
            if (previousBitmap != null) {
                paint.reset();
                paint.setAlpha((int) (255 - progress * 255));
                matrix.reset();
                // The translation centres the image using integer halves, e.g. view width 21 and
                // image width 14 give an x offset of 10 - 7 = 3.
                matrix.setTranslate(viewWidth / 2 - imageWidth / 2, viewHeight / 2 - imageHeight / 2);
                // The outgoing image shrinks about the view centre from scale 1 to 0 while its
                // alpha drops from 255 to 0; at progress 0.5 it is half size at alpha 127.
                matrix.postScale(1 - progress, 1 - progress, viewWidth / 2, viewHeight / 2);
                canvas.drawBitmap(previousBitmap, matrix, paint);
            }
            if (currentBitmap != null) {
                paint.reset();
                paint.setAlpha((int) (progress * 255));
                matrix.reset();
                matrix.setTranslate(viewWidth / 2 - imageWidth / 2, viewHeight / 2 - imageHeight / 2);
                // The incoming image starts at 1.5 times its size and settles at 1 while fading
                // in; at progress 0.5 it is at scale 1.25 and alpha 127.
                matrix.postScale(1 + (1 - progress) * 0.5f, 1 + (1 - progress) * 0.5f, viewWidth / 2, viewHeight / 2);
                canvas.drawBitmap(currentBitmap, matrix, paint);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        if (imageHeight > 0 && imageWidth > 0) {
            // With a known image size the view asks for 1.5 times it, matching the largest
            // incoming scale: a 14 by 23 image requests 21 by 34 (34.5 truncated), and resolveSize
            // may then cut this to the parent's limit.
            viewWidth = (int) (1.5 * imageWidth);
            viewHeight = (int) (1.5 * imageHeight);
            viewWidth = resolveSize(viewWidth, widthMeasureSpec);
            viewHeight = resolveSize(viewHeight, heightMeasureSpec);
            setMeasuredDimension(viewWidth, viewHeight);
        } else {
            // Without an image size the default measurement is used and the image size is derived
            // as two thirds of it, e.g. 30 by 45 gives 20 by 30.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            viewWidth = getMeasuredWidth();
            viewHeight = getMeasuredHeight();
            imageWidth = (int) (viewWidth / 1.5f);
            imageHeight = (int) (viewHeight / 1.5f);
        }
    }

}
