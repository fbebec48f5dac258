/*
 * Shows one digit from 0 to 9 as a bitmap, with a flipped "back" bitmap beneath it as a
 * reflection. When the digit changes, it plays a 150 ms linear transition. setCurSecond loads the
 * new digit's front and back images, keeps a copy of the old front image, and restarts a
 * ValueAnimator. The animator's 0 to 1 progress drives onDraw, and animationState selects static
 * or animated drawing. onMeasure centres the digit rectangle that onDraw uses. Detaching releases
 * the animator and bitmaps, and attaching rebuilds them for the current digit.
 */
package com.base.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.base.common.DrawableIds;
import com.base.common.StyleableIds;
import com.base.common.DensityUtils;

//倒计时数字切换控件
public class CountDownSwitchView extends View {

    //位图缓存
    private Bitmap currentBitmap;
    /**
     * Copy of the front image shown before the latest change; drawn only while animating.
     */
    private Bitmap previousBitmap;
    /**
     * Back image of the current digit, always drawn through the flip matrix as the reflection.
     */
    private Bitmap nextBitmap;

    //默认展示0
    private int animationState;

    //过渡动画
    private ValueAnimator animator;

    //过渡动画的进度
    private float animationProgress;

    //尺寸相关
    private int width;
    private int height;
    private int digitWidth;
    private int digitHeight;
    /**
     * Digit rectangle centred in the view, filled in by onMeasure; bounds and center are zero
     * until then.
     */
    private Rect bounds;
    private Point center;
    private Matrix reflectMatrix;
    private Paint paint;
    //动画时长
    private final int animationDuration = 150;
    //当前要显示的秒的数值
    private int currentSecond = -1;
    //初始化完后才有效，才能执行动画
    private boolean initialized;
    //初始数值
    private int initialSecond;

    //资源索引
    private final int[] frontResIds = {
            DrawableIds.digitFront0,
            DrawableIds.digitFront1,
            DrawableIds.digitFront2,
            DrawableIds.digitFront3,
            DrawableIds.digitFront4,
            DrawableIds.digitFront5,
            DrawableIds.digitFront6,
            DrawableIds.digitFront7,
            DrawableIds.digitFront8,
            DrawableIds.digitFront9
    };

    /**
     * Indexed by digit, parallel to frontResIds; a second outside 0 to 9 throws
     * ArrayIndexOutOfBoundsException in updateBitmaps.
     */
    private final int[] backResIds = {
            DrawableIds.digitBack0,
            DrawableIds.digitBack1,
            DrawableIds.digitBack2,
            DrawableIds.digitBack3,
            DrawableIds.digitBack4,
            DrawableIds.digitBack5,
            DrawableIds.digitBack6,
            DrawableIds.digitBack7,
            DrawableIds.digitBack8,
            DrawableIds.digitBack9
    };

    /*-----------------------------------初始化-------------------------------------*/
    public CountDownSwitchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountDownSwitchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs);
        initAnimator();
        // Set only after initAnimator, so the first setCurSecond during construction just
        // invalidates instead of animating.
        initialized = true;
    }

    //读取自定义属性，并调整未设置的尺寸
    private void readAttributes(AttributeSet attrs) {
        TypedArray ta = getContext().obtainStyledAttributes(attrs, StyleableIds.CountDownSwitchView);
        initialSecond = ta.getColor(StyleableIds.CountDownSwitchView_curSecond, 0);
        // Falls back to 11dp by 18dp, converted to pixels, when the attributes are absent.
        digitWidth = ta.getDimensionPixelSize(StyleableIds.CountDownSwitchView_digitWidth, DensityUtils.dpToPxFloat(11f));
        digitHeight = ta.getDimensionPixelSize(StyleableIds.CountDownSwitchView_digitHeight, DensityUtils.dpToPxFloat(18f));
        ta.recycle();
    }

    //初始化变化动画和获取绘制相关图
    private void initAnimator() {
        //展示相关
        bounds = new Rect();
        center = new Point();
        reflectMatrix = new Matrix();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // Must run before setCurSecond, which may call restartAnimation on this animator.
        createAnimator();
        setCurSecond(initialSecond);
    }

    private void createAnimator() {
        //动画相关
        animator = ValueAnimator.ofFloat(0, 1).setDuration(150);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(this::updateProgress);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                // Cancel and end both return to static drawing; restartAnimation's
                // cancel-then-start ends in state 1 through onAnimationStart.
                animationState = 0;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animationState = 0;
            }

            @Override
            public void onAnimationStart(Animator animation) {
                animationState = 1;
            }
        });
    }

    /*-----------------------------------方法定义-------------------------------------*/
    //更新动画执行的进度
    private void updateProgress(ValueAnimator animation) {
        // One value per frame from 0 to 1; invalidate makes onDraw repaint with it.
        animationProgress = (Float) animation.getAnimatedValue();
        invalidate();
    }

    private Bitmap loadDigitBitmap(int resId) {
        // digitWidth and digitHeight are passed as the target size for each digit image.
        return BitmapUtils.createBitmapFromResource(getContext(), resId, digitWidth, digitHeight);
    }

    private void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    private void recycleBitmaps() {
        recycleBitmap(currentBitmap);
        recycleBitmap(previousBitmap);
        recycleBitmap(nextBitmap);
        currentBitmap = null;
        previousBitmap = null;
        nextBitmap = null;
        System.gc();
    }

    private void releaseAnimator() {
        if (animator != null) {
            // Listeners go first, so the cancel below no longer resets animationState;
            // onAttachedToWindow resets it instead.
            animator.removeAllUpdateListeners();
            animator.removeAllListeners();
            animator.cancel();
            animator = null;
        }
    }

    private void updateBitmaps(int second) {
        //保留上一张图用于过渡动画
        if (currentBitmap != null && !currentBitmap.isRecycled()) {
            // currentBitmap is replaced next, so a copy keeps the outgoing digit drawable during
            // the transition.
            previousBitmap = currentBitmap.copy(currentBitmap.getConfig(), false);
        } else {
            previousBitmap = null;
        }
        currentBitmap = loadDigitBitmap(frontResIds[second]);
        nextBitmap = loadDigitBitmap(backResIds[second]);
    }

    private void restartAnimation() {
        if (animator != null) {
            animator.cancel();
            // Cancelling first makes a change during a running transition start again from
            // progress 0.
            animator.start();
        }
    }

    /*-----------------------------------公开方法-------------------------------------*/
    public void release() {
        releaseAnimator();
        recycleBitmaps();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // release() nulled the animator on detach; a new one is built, and the state is reset
        // because the removed listeners could not clear it.
        if (animator == null) {
            createAnimator();
            animationState = 0;
        }
        // Bitmaps were recycled and nulled on detach, so they are reloaded for the digit last set;
        // -1 means no digit was ever set. previousBitmap is not needed for static drawing.
        if (currentBitmap == null && currentSecond >= 0) {
            currentBitmap = loadDigitBitmap(frontResIds[currentSecond]);
            nextBitmap = loadDigitBitmap(backResIds[currentSecond]);
            invalidate();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        release();
        super.onDetachedFromWindow();
    }

    //设置当前展示秒
    public void setCurSecond(int second) {
        // Setting the same digit again reloads nothing and starts no animation.
        if (currentSecond != second) {
            currentSecond = second;
            updateBitmaps(second);
            if (initialized) {
                restartAnimation();
            } else {
                invalidate();
            }
        }
    }

    /*-----------------------------------绘制相关-------------------------------------*/

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        height = getMeasuredHeight();
        width = getMeasuredWidth();
        // Example: 40x60 view, 30x50 digit gives center (20,30) and bounds 5,5 to 35,55.
        if (width > 0 && height > 0) {
            center.x = width / 2;
            center.y = height / 2;
            bounds.left = center.x - digitWidth / 2;
            bounds.top = center.y - digitHeight / 2;
            bounds.right = bounds.left + digitWidth;
            bounds.bottom = bounds.top + digitHeight;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Before the first measure nothing is drawn.
        if (width > 0 && height > 0) {
            if (animationState == 0) {
                if (currentBitmap != null) {
                    canvas.drawBitmap(currentBitmap, bounds.left, bounds.top, null);
                    //倒影：沿y轴翻转后平移到数字下方
                    reflectMatrix.reset();
                    // Scaling by -1 puts the bitmap at y -digitHeight..0; shifting by bottom +
                    // digitHeight moves it to bottom..bottom+digitHeight, e.g. 55..105.
                    reflectMatrix.setScale(1, -1);
                    reflectMatrix.postTranslate(bounds.left, bounds.bottom + digitHeight);
                    canvas.drawBitmap(nextBitmap, reflectMatrix, null);
                }
            } else {
                //画上部
                if (previousBitmap != null) {
                    //旧数字淡出并下移
                    paint.reset();
                    // Alpha falls from 255 to 0 (127 at progress 0.5), while top moves from
                    // bounds.top to height, e.g. 5 + 55 * 0.5 = 32.5.
                    paint.setAlpha((int) (255 - animationProgress * 255));
                    canvas.drawBitmap(previousBitmap, bounds.left, bounds.top + (height - bounds.top) * animationProgress, paint);
                }
                // At progress 0 the top is at -digitHeight, just above the view; at 1 it is at
                // bounds.top, e.g. 55 * p - 50 gives 5.
                if (currentBitmap != null) {
                    //新数字从上方滑入
                    canvas.drawBitmap(currentBitmap, bounds.left, (bounds.top + digitHeight) * animationProgress - digitHeight, null);
                }
                //画下部
                if (nextBitmap != null) {
                    reflectMatrix.reset();
                    reflectMatrix.setScale(1, -1);
                    // The reflection starts lower by height - bounds.bottom and rises to its
                    // static position as progress reaches 1.
                    reflectMatrix.postTranslate(bounds.left, bounds.bottom + digitHeight + (height - bounds.bottom) * (1 - animationProgress));
                    canvas.drawBitmap(nextBitmap, reflectMatrix, null);
                }
            }
        }
    }
}
