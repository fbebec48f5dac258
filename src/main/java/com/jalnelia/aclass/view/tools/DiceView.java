/*
 * Shows a die face inside a clickable frame and plays a roll. roll starts a frame animation, and a
 * Handler runnable replaces it after 960 ms with the face for the requested point and re-enables
 * the view. The point is kept in a field so the delayed runnable and setDefaultDicePoint share it,
 * and faceResIds maps point n to index n - 1. When dragging is on, touches go to a DragHelper
 * first; otherwise normal click handling applies.
 */
package com.jalnelia.aclass.view.tools;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.base.view.DragHelper;
import com.luck.picture.lib.R;

public class DiceView extends FrameLayout {

    // 图片视图
    private ImageView imageView;
    // Handler对象
    private Handler handler;
    // 运行的方法
    private Runnable rollRunnable;
    // 拖拽
    private DragHelper dragHelper;
    // 骰子点数
    private int point;
    // 是否能拖拽
    private boolean draggable;
    // 骰子的点数资源
    private int[] faceResIds = {
            R.drawable.ic_dice_1,
            R.drawable.ic_dice_2,
            R.drawable.ic_dice_3,
            R.drawable.ic_dice_4,
            R.drawable.ic_dice_5,
            R.drawable.ic_dice_6,
    };
    public DiceView(Context context) {
        this(context, null);
    }

    public DiceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DiceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * 初始化View
     */
    private void initView() {
        // 初始化拖拽事件
        dragHelper = new DragHelper(this);
        // 设置点击监听器
        setClickable(true);
        // 设置背景为骰子的背景资源
        setBackgroundResource(R.drawable.selector_roll_dice_bg);
        // 设置默认为可点击状态
        setEnabled(true);
        // 创建图片视图
        imageView = new ImageView(getContext());
        // 默认显示第一个点数的骰子图片
        imageView.setImageResource(R.drawable.ic_dice_1);
        // 设置图片视图的布局参数
        int size = getResources().getDimensionPixelSize(R.dimen.dp_58);
        // The die image is a fixed square child centred in the frame, so its size does not follow
        // the frame's size.
        LayoutParams layoutParams = new LayoutParams(size, size);
        layoutParams.gravity = Gravity.CENTER;
        imageView.setLayoutParams(layoutParams);
        // 添加图片视图到布局中
        addView(imageView);

        // 初始化 Runnable 对象
        rollRunnable = this::showFinalFace;
        // Created on the constructing thread without an explicit looper, so the delayed face
        // change runs on that thread's looper.
        handler = new Handler();
    }

    /**
     * 显示骰子的最终点数图片
     */
    private void showFinalFace() {
        // 如果当前显示的是动画帧图像
        if (imageView.getDrawable() instanceof AnimationDrawable) {
            // The animation is stopped only if it is still an AnimationDrawable that is playing; a
            // static face needs nothing.
            AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getDrawable();
            // 如果动画正在播放，则停止动画
            if (animationDrawable.isRunning()) {
                animationDrawable.stop();
            }
        }
        // 根据最终点数设置对应的骰子图片
        imageView.setImageResource(faceResIds[point - 1]);
        // The content description carries the shown point as text, e.g. "4".
        imageView.setContentDescription(String.valueOf(point));
        // 设置为可点击状态
        setEnabled(true);
    }

    /**
     * 取消骰子滚动动画
     */
    public void cancelRoll() {
        // Removing the pending runnable means a roll interrupted here never sets its final face;
        // the handler is then dropped.
        if (handler != null) {
            // 移除骰子滚动的 Runnable
            handler.removeCallbacks(rollRunnable);
            // 将 Handler 对象置为 null
            handler = null;
        }
    }

    /**
     * 触发骰子滚动动画
     *
     * @param point 最终点数
     */
    public void roll(int point) {
        // 验证点数是否合法
        if (point > 0 && point <= 6) {
            // Only points 1 to 6 reach here; anything else throws IllegalArgumentException. The
            // point is stored before the delay so the runnable can read it, and the view stays
            // disabled, blocking clicks, until that runnable runs.
            this.point = point;
            // 禁用点击事件
            setEnabled(false);
            // 设置图片视图为骰子滚动动画帧图像资源
            imageView.setImageResource(R.drawable.anim_list_roll_dice);
            // 获取动画帧图像资源
            AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getDrawable();
            // 开始动画
            animationDrawable.start();
            // 延迟后显示最终点数
            handler.postDelayed(rollRunnable, 960L);
        } else {
            // 如果点数不合法，抛出异常
            throw new IllegalArgumentException("point is invalide");
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // 取消骰子滚动动画
        cancelRoll();
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 如果可拖拽
        if (draggable) {
            // The drag helper sees the event first; only when it does not consume it does the
            // frame's own handling, including clicks, run.
            if (dragHelper.handleTouch(event)) {
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * 设置默认点数的骰子
     *
     * @param point 点数
     */
    public void setDefaultDicePoint(int point) {
        // Sets the face at once with no animation and leaves the enabled state unchanged; zero or
        // a negative point throws IllegalArgumentException.
        if (point > 0) {
            this.point = point;
            imageView.setImageResource(faceResIds[point - 1]);
            imageView.setContentDescription(String.valueOf(point));
        } else {
            throw new IllegalArgumentException("point is invalide");
        }
    }

    /**
     * 设置是否能拖拽
     *
     * @param draggable 可拖拽状态
     */
    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }
}
