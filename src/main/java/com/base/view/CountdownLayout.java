/*
 * A frame layout that shows an mm:ss countdown on four digit views, can be dragged, and plays a
 * sound near the end. startCountdown resets the timer and media player, then a CountDownTimer
 * ticking every 75 ms splits the remaining whole seconds into four digits, pushes them to the
 * digit views, updates the content description and calls playSoundOnTick. onFinish, or a start
 * with zero seconds, shows a fading indicator through startIndicator, and the end of that
 * animation releases the player. release, also run on detach, tears down the player, timer,
 * animator, digit views and children in that order.
 */
package com.base.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.base.common.BaseLayouts;
import com.base.common.CommonDimenIds;
import com.base.common.CommonStyleIds;
import com.base.common.DrawableIds;
import com.base.common.ViewIds;
import com.base.common.DensityUtils;

public class CountdownLayout extends FrameLayout {
    private CountDownTimer countDownTimer;
    private ObjectAnimator alphaAnimator;
    private CountDownSwitchView minuteTensView, minuteUnitsView, secondTensView, secondUnitsView;
    private ImageView indicatorImage;
    private MediaPlayer mediaPlayer;
    private DragHelper dragHelper;

    /**
     * The digits are kept between ticks so onFinish can check the last seconds digit that was
     * shown.
     */
    private int minuteTens, minuteUnits, secondTens, secondUnits, totalSeconds;
    private boolean draggable;
    /**
     * Extra milliseconds added to the timer length so the first tick still rounds up to the full
     * count: for 5 seconds the timer runs 5200 ms, an early tick near 5200 gives ceil(5.2) = 6,
     * and the Math.min in onTick caps it at 5.
     */
    private final int tickThreshold = 200;
    /**
     * Makes playSoundOnTick start the player at most once per countdown; only releaseMediaPlayer
     * clears it.
     */
    private boolean soundPlayed = false;

    public CountdownLayout(Context context) {
        this(context, null);
    }

    public CountdownLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountdownLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * A still-running fade is cancelled and restarted from the beginning; cancelling also fires
     * onAnimationEnd, which releases the media player. Any live timer is stopped afterwards so no
     * further ticks overwrite the display.
     */
    private void startIndicator() {
        indicatorImage.setVisibility(VISIBLE);
        if (alphaAnimator != null) {
            if(alphaAnimator.isRunning()){
                alphaAnimator.cancel();
            }
            alphaAnimator.start();
        }
        cancelTimer();
    }

    private void initViews() {
        dragHelper = new DragHelper(this);
        setClickable(true);
        View rootView = LayoutInflater.from(getContext()).inflate(BaseLayouts.countdownView, null);
        this.addView(rootView);
        minuteTensView = (CountDownSwitchView) rootView.findViewById(ViewIds.countdownMinuteTens);
        minuteUnitsView = (CountDownSwitchView) rootView.findViewById(ViewIds.countdownMinuteUnits);
        secondTensView = (CountDownSwitchView) rootView.findViewById(ViewIds.countdownSecondTens);
        secondUnitsView = (CountDownSwitchView) rootView.findViewById(ViewIds.countdownSecondUnits);
        indicatorImage = new ImageView(getContext());
        indicatorImage.setImageResource(DrawableIds.countdownIndicator);
        // The indicator is 5 dp wide and marginSmall tall, pinned to the top end with the medium
        // and large margins; it stays hidden until the countdown ends.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(DensityUtils.dpToPxFloat(5.0F),
                getResources().getDimensionPixelSize(CommonDimenIds.marginSmall));
        params.gravity = Gravity.TOP | Gravity.END;
        params.topMargin = getResources().getDimensionPixelSize(CommonDimenIds.marginMedium);
        params.rightMargin = getResources().getDimensionPixelSize(CommonDimenIds.marginLarge);
        indicatorImage.setLayoutParams(params);
        addView(indicatorImage);
        indicatorImage.setVisibility(GONE);
        // With two repeats the 500 ms fade runs three times, about 1.5 s, before the listener
        // releases the player.
        alphaAnimator = ObjectAnimator.ofFloat(indicatorImage, "alpha", 0f, 1f);
        alphaAnimator.setRepeatCount(2);
        alphaAnimator.setRepeatMode(ValueAnimator.RESTART);
        alphaAnimator.setDuration(500);
        alphaAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                releaseMediaPlayer();
            }
        });
    }

    private void prepareLongSound() {
        mediaPlayer = MediaPlayer.create(getContext(), CommonStyleIds.themeTransparent);
    }

    private void prepareShortSound() {
        mediaPlayer = MediaPlayer.create(getContext(), CommonStyleIds.themeDefault);
    }

    // Plays the sound once, around three seconds before the end or in the last moments
    private void playSoundOnTick(long millisUntilFinished) {
        if (soundPlayed) {
            return;
        }
        // The player may have been released by the indicator animation, so it is rebuilt here
        // using the same three-second rule as startCountdown.
        if (mediaPlayer == null) {
            if (totalSeconds >= 3) {
                prepareLongSound();
            } else {
                prepareShortSound();
            }
        }
        // This window is 300 ms wide, four tick intervals, so only countdowns of three seconds or
        // more reach it. A 2-second countdown runs 2200 ms, never hits the window, and plays
        // instead once 250 ms or less remain.
        if (millisUntilFinished >= 2850L && millisUntilFinished <= 3150L) {
            soundPlayed = true;
            mediaPlayer.start();
        }
        if (millisUntilFinished <= 250L) {
            soundPlayed = true;
            mediaPlayer.start();
        }
    }

    private void cancelTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            // Nulling the field turns later cancel calls into no-ops and lets startIndicator run
            // it safely after onFinish.
            countDownTimer = null;
        }
    }

    private void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Reset here so the next countdown can play its sound again.
        soundPlayed = false;
    }

    private void cancelAnimator() {
        if (alphaAnimator != null) {
            // Listeners are removed before cancel so cancelling does not fire onAnimationEnd and
            // release the player again; with the field null, startIndicator afterwards only shows
            // the image.
            alphaAnimator.removeAllUpdateListeners();
            alphaAnimator.removeAllListeners();
            alphaAnimator.cancel();
            alphaAnimator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        release();
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The drag helper sees events only when dragging is enabled; events it does not treat as a
        // drag fall through to FrameLayout, which consumes them because the view is clickable.
        if (draggable) {
            if (dragHelper.handleTouch(ev)) {
                return true;
            }
        }
        return super.onTouchEvent(ev);
    }

    public void release() {
        releaseMediaPlayer();
        cancelTimer();
        cancelAnimator();
        minuteTensView.release();
        minuteUnitsView.release();
        secondTensView.release();
        secondUnitsView.release();
        removeAllViews();
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    /**
     * Cancels any running countdown and rebuilds the player before starting, so calling this again
     * restarts cleanly; zero seconds shows the indicator at once with no timer.
     */
    public void startCountdown(final int seconds) {
        totalSeconds = seconds;
        cancelTimer();
        releaseMediaPlayer();
        if (seconds >= 3) {
            prepareLongSound();
        } else {
            prepareShortSound();
        }
        indicatorImage.setVisibility(GONE);

        if (seconds == 0) {
            startIndicator();
            return;
        }
        countDownTimer = new CountDownTimer(seconds * 1000 + tickThreshold, 75) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Example: a 90-second countdown with a tick at 89950 ms gives ceil(89.95) = 90,
                // which splits into minute digits 0 and 1 and second digits 3 and 0, shown as
                // 01:30.
                int countdown = (int) Math.ceil(millisUntilFinished * 1f / 1000f);
                countdown = Math.min(seconds, countdown);
                minuteTens = countdown / 60 / 10;
                minuteUnits = (countdown - minuteTens * 10 * 60) / 60;
                secondTens = (countdown - (minuteTens * 10 + minuteUnits) * 60) / 10;
                secondUnits = countdown - (minuteTens * 10 + minuteUnits) * 60 - secondTens * 10;
                minuteTensView.setCurSecond(minuteTens);
                minuteUnitsView.setCurSecond(minuteUnits);
                secondTensView.setCurSecond(secondTens);
                secondUnitsView.setCurSecond(secondUnits);
                // read out by accessibility services as the time left, e.g. "01:30"
                setContentDescription("" + minuteTens + minuteUnits + ":" + secondTens + secondUnits);
                playSoundOnTick(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                // Ticks round any positive remainder up, so the last tick can leave 1 on screen;
                // only the seconds units digit can then be nonzero, and it is forced to 0 here.
                if (secondUnits != 0) {
                    secondUnits = 0;
                    secondUnitsView.setCurSecond(secondUnits);
                }
                setContentDescription("00:00");
                startIndicator();
            }
        };
        countDownTimer.start();
    }
}
