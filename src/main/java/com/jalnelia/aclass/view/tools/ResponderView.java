/*
 * Runs one round of a quick-answer control: a numeric countdown, then a pulsing answer button,
 * then a waiting indicator after a click, and finally the result text. startRound adds a
 * CountdownView whose finish callback swaps it for the button. A click, accepted only while
 * answered is false, replaces the button with a caption and DotLoadingView and notifies the
 * OnAnswerListener. showResult marks the round answered and shows the given text, or a
 * not-answered string when it is empty. The interactive flag from setConfig sets the background
 * and enabled state and, when true, skips adding the button, waiting and result views. restart
 * clears children and flags before a new round, and detaching releases everything.
 */
package com.jalnelia.aclass.view.tools;

import android.content.Context;
import android.graphics.Typeface;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.base.view.DragHelper;
import com.luck.picture.lib.R;

/**
 * 抢答control
 */
public class ResponderView extends FrameLayout {

    // 抢答按钮文本按钮
    private TextView responderText;
    // 倒计时view
    private CountdownView countdownView;
    // 等待抢答view
    private LinearLayout answerLayout;
    // 计时器
    private CountDownTimer countdownTimer;
    // 拖拽
    private DragHelper dragHelper;

    // 抢答监听器
    private OnAnswerListener answerListener;
    // true 已经抢答 false 未抢答
    private boolean answered;
    // 是否可操作 true 可操作 false 不可操作
    private boolean interactive;
    // 可拖拽状态
    private boolean draggable;
    // 倒计时时间 默认三秒
    private int countdownSeconds = 3;
    // 抢答限制 默认5秒
    private int responseLimit = 5;


    public ResponderView(Context context) {
        this(context, null);
    }

    public ResponderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ResponderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * 显示抢答按钮
     */
    private void showResponderButton() {
        // With interactive true no button is added, so after the countdown only the enabled
        // background remains.
        if (interactive) {
            return;
        }
        responderText = getResponderView();
        // Pulses from 1 to 1.3 times about its own centre every 500 ms, reversing, with no end;
        // removeResponderText clears it.
        ScaleAnimation scaleAnim = new ScaleAnimation(1, 1.3f, 1, 1.3f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnim.setDuration(500);
        scaleAnim.setRepeatMode(ScaleAnimation.REVERSE);
        scaleAnim.setRepeatCount(ScaleAnimation.INFINITE);
        responderText.startAnimation(scaleAnim);
        addView(responderText);
    }

    /**
     * 添加倒计时view
     */
    private void addCountdownView() {
        // Countdown images are sized from the dp_14 by dp_23 dimensions, and wrap content lets the
        // countdown measure itself at 1.5 times that.
        countdownView = new CountdownView(getContext(),
                getResources().getDimensionPixelSize(R.dimen.dp_14),
                getResources().getDimensionPixelSize(R.dimen.dp_23)
        );
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        countdownView.setLayoutParams(layoutParams);
        addView(countdownView);
    }

    /**
     * 显示等待抢答view
     */
    private void showAnsweringState() {
        if (interactive) {
            return;
        }
        // A vertical stack of a caption over the dot indicator, centred in the frame; the dots are
        // started here because DotLoadingView does not start by itself.
        answerLayout = new LinearLayout(getContext());
        LayoutParams answerLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        answerLayoutParams.gravity = Gravity.CENTER;
        answerLayout.setOrientation(LinearLayout.VERTICAL);
        answerLayout.setLayoutParams(answerLayoutParams);

        TextView textView = new TextView(getContext());
        textView.setTextSize(12f);
        textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        textView.setTextColor(ContextCompat.getColor(getContext(), com.jalnelia.upload.R.color.color_666666));
        textView.setText("抢答中");
        textView.setLayoutParams(getHorizontalCenterParams());

        DotLoadingView dotLoadingView = new DotLoadingView(getContext());
        LinearLayout.LayoutParams dotLoadingViewLayoutParams = getHorizontalCenterParams();
        dotLoadingViewLayoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.dp_2);
        dotLoadingView.setLayoutParams(dotLoadingViewLayoutParams);

        answerLayout.addView(textView);
        answerLayout.addView(dotLoadingView);
        dotLoadingView.start();

        addView(answerLayout);
    }

    /**
     * 重置view
     */
    private void resetViews() {
        // The countdown, button and waiting layout are torn down one by one first so their timers
        // and animations stop; removeAllViews then also drops children held in no field, such as
        // the result text.
        cancelTimer();
        removeCountdownView();
        removeResponderText();
        removeAnswerLayout();
        removeAllViews();
    }

    /**
     * 初始化view
     */
    private void initView() {
        // Runs in the constructor before setConfig, so interactive is still false and the view
        // starts disabled with the normal background.
        dragHelper = new DragHelper(this);
        setClickable(true);
        // 更新背景颜色
        updateBackground();
        setOnClickListener(this::onResponderClick);
    }

    /**
     * 更新背景颜色
     */
    private void updateBackground() {
        // The enabled state follows the background: interactive true gives the selector background
        // and accepts clicks, false gives the normal one and blocks them.
        if (interactive) {
            setBackgroundResource(R.drawable.selector_responder_bg);
            setEnabled(true);
        } else {
            setBackgroundResource(R.drawable.ic_responder_bg_nor);
            setEnabled(false);
        }
    }

    /**
     * 获取用于水平居中的布局参数。
     *
     * @return {@link LinearLayout.LayoutParams} 对象
     */
    private LinearLayout.LayoutParams getHorizontalCenterParams() {
        LinearLayout.LayoutParams textViewLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textViewLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        return textViewLayoutParams;
    }

    /**
     * 创建抢答控件
     *
     * @return 抢答视图
     */
    private TextView getResponderView() {
        TextView textView = new TextView(getContext());
        textView.setTextSize(12f);
        textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        textView.setTextColor(getResources().getColor(R.color.color_03b5ad));
        textView.setText("抢答");
        LayoutParams textViewLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textViewLayoutParams.gravity = Gravity.CENTER;
        textView.setLayoutParams(textViewLayoutParams);
        return textView;
    }

    /**
     * 抢答按钮点击事件
     *
     * @param view 触发点击事件的视图
     */
    private void onResponderClick(View view) {
        // Clicks after showResult are ignored because answered is then true, and disabling here
        // blocks a second click while waiting.
        if (!answered) {
            // 设置为不可操作状态
            setEnabled(false);
            // 删除抢答按钮
            removeResponderText();
            // 显示抢答中的状态
            showAnsweringState();
            // 如果存在抢答监听器，则调用其 onAnswer 方法
            if (answerListener != null) {
                answerListener.onAnswer();
            }
        }
    }

    /**
     * 倒计时结束回调点
     */
    private void onCountdownFinished() {
        // 设置为可操作状态
        setBackgroundResource(R.drawable.selector_responder_bg);
        // Enables clicks with the selector background whatever interactive is, then swaps the
        // countdown for the button.
        setEnabled(true);
        // 移除倒计时视图
        removeCountdownView();
        // 显示抢答按钮
        showResponderButton();
    }


    /**
     * 取消计时器
     */
    private void cancelTimer() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
    }

    /**
     * 删除抢答按钮
     */
    private void removeResponderText() {
        if (responderText != null) {
            responderText.clearAnimation();
            removeView(responderText);
            responderText = null;
        }
    }

    /**
     * 删除倒计时视图
     */
    private void removeCountdownView() {
        if (countdownView != null) {
            // The countdown's timer, animator and bitmaps are released before it leaves the
            // layout.
            countdownView.release();
            removeView(countdownView);
            countdownView = null;
        }
    }

    /**
     * 删除答案布局
     */
    private void removeAnswerLayout() {
        if (answerLayout == null) {
            return;
        }
        // DotLoadingView children are stopped explicitly before the layout is emptied and removed.
        for (int i = 0; i < answerLayout.getChildCount(); i++) {
            if (answerLayout.getChildAt(i) instanceof DotLoadingView) {
                ((DotLoadingView) answerLayout.getChildAt(i)).stop();
            }
        }
        answerLayout.removeAllViews();
        removeView(answerLayout);
        answerLayout = null;
    }

    /**
     * 重置状态
     */
    private void resetState() {
        // Clearing answered lets the click handler accept the next round's click.
        answered = false;
        resetViews();
    }

    /**
     * 显示抢答结果
     * @param usernames 抢答结果文本
     */
    private void showAnswer(String usernames) {
        if (interactive) {
            return;
        }
        // Text is added only after showResult has set answered. The new text view is held in no
        // field and leaves only through removeAllViews.
        if (answered) {
            TextView answerTextView = new TextView(getContext());
            answerTextView.setTextSize(10f);
            answerTextView.setGravity(Gravity.CENTER);
            answerTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

            // An empty or null result shows the not-answered string in grey and keeps the current
            // background; a name switches to the normal background.
            if (TextUtils.isEmpty(usernames)) {
                answerTextView.setTextColor(ContextCompat.getColor(getContext(), com.jalnelia.upload.R.color.color_666666));
                answerTextView.setText(getContext().getString(R.string.not_answer));
            } else {
                setBackgroundResource(R.drawable.ic_responder_bg_nor);
                answerTextView.setTextColor(getResources().getColor(R.color.color_03b5ad));
                answerTextView.setText(usernames);
            }

            // A fixed dp_56 width with centred text, so a long name wraps instead of widening the
            // frame.
            LayoutParams params = new LayoutParams(
                    getResources().getDimensionPixelSize(R.dimen.dp_56),
                    LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            answerTextView.setLayoutParams(params);
            addView(answerTextView);
        }
    }

    /**
     * 开始倒计时
     */
    private void startCountdown() {
        addCountdownView();
        // addCountdownView must run first because it creates the CountdownView used here.
        countdownView.startCountdown(countdownSeconds, this::onCountdownFinished);
    }

    /**
     * 释放
     */
    public void release() {
        cancelTimer();
        resetViews();
    }

    @Override
    protected void onDetachedFromWindow() {
        // 调用释放方法
        release();
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (draggable) {
            if (dragHelper.handleTouch(event)) {
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    public interface OnAnswerListener {
        void onAnswer();
    }

    /**
     * 重新开始
     */
    public void restart() {
        // The order matters: views and answered are cleared, the background is reset for
        // interactive, and only then is the new countdown added.
        resetState();
        updateBackground();
        startRound();
    }

    /**
     * 配置方法
     *
     * @param interactive      可操作
     * @param countdownSeconds 倒计时时间
     * @param responseLimit    回答限制
     */
    public void setConfig(boolean interactive, int countdownSeconds, int responseLimit) {
        // Nothing is redrawn here; the new interactive value shows at the next restart, and
        // countdownSeconds applies at the next startRound.
        this.interactive = interactive;
        this.countdownSeconds = countdownSeconds;
        this.responseLimit = responseLimit;
    }

    /**
     * 显示结果
     *
     * @param result 结果
     */
    public void showResult(String result) {
        // answered is set before showAnswer, which checks it, and the button and waiting views are
        // removed so the result stands alone.
        setEnabled(false);
        answered = true;
        removeResponderText();
        removeAnswerLayout();
        showAnswer(result);
    }

    /** Whether this round's result (a name, or no one) is shown. */
    public boolean isAnswered() {
        return answered;
    }

    /**
     * 设置答案监听器
     *
     * @param listener 监听器对象
     */
    public void setAnswerLister(OnAnswerListener listener) {
        this.answerListener = listener;
    }

    /**
     * 设置拖动属性
     *
     * @param draggable 可拖动属性
     */
    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    /**
     * Starts a countdown without clearing earlier children; restart resets first and then calls
     * this.
     */
    public void startRound() {
        startCountdown();
    }
}
