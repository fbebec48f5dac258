/*
 * Drives the on-screen controller for replaying a recorded course. It inflates the replay controls
 * and turns seek-bar drags, horizontal swipes, taps and speed choices into calls on the replay
 * SDK, then mirrors SDK time ticks back onto the bar and the time labels. The host must call bind
 * to supply the SDK and course before startReplay, which converts the duration, places the start
 * mark and asks the view model for a saved position to seek to. A seek is a two-step handshake:
 * seekTo starts an async SDK seek, seekPending blocks input, and the host's finishSeek call clears
 * it. Progress is reported through the view model every minute and around pause, resume, seek, end
 * and release, but only once the server has returned a replay id.
 */
package com.jalnelia.aclass.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.base.utils.ActionCallback;
import com.base.utils.DateUtils2;
import com.base.common.DensityUtils;
import com.luck.picture.lib.R;
import com.velnovio.base.log.DebugLog;
import com.velnovio.data_module.ResultBuilder;
import com.velnovio.data_module.enitiy.ConnectCourse;
import com.velnovio.data_module.enitiy.ReplayReport;
import com.velnovio.utils.ThreadUtils;
import com.jalnelia.aclass.CourseSession;
import com.jalnelia.aclass.utils.DelayedHandler;
import com.jalnelia.aclass.utils.ObserverHub;
import com.jalnelia.aclass.utils.ViewUtils;
import com.jalnelia.aclass.view_model.CourseSessionViewModel;
import com.drariza.rtc.pellemex.RecorderLog;
import com.drariza.rtc.pellemex.WenbaPellemexSdk;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;

import org.webrtc.voiceengine.WebRtcAudioManager;
import org.webrtc.voiceengine.WebRtcAudioTrack;

/**
 * 用于回放
 */
public class ReplayLayout extends FrameLayout {

    private final String logTag = "CourseSession_replay";

    SeekBar seekBar;
    CheckBox playCheckBox;
    ImageView centerStopView;
    LinearLayout seekLayout;
    TextView centerTimeText;
    TextView timeText;
    TextView totalTimeText;
    private FrameLayout replayLayout;
    private TextView speedCenterText;
    private ImageView fastBackView;//快进快退view
    private LinearLayout centerTimeLayout;
    private FrameLayout speedLayout;
    private FrameLayout finishLayout;
    private Context context;
    /**
     * Replay length in whole seconds, converted from milliseconds in startReplay; it is 0 until
     * then, and the seek and progress paths skip their math while it is 0.
     */
    private int totalDuration;
    /**
     * Playback position in seconds; fed by onPlayTime ticks, stepped by one per qualifying swipe
     * move in onTouchMove, and overwritten by reportProgress.
     */
    private int currentTime;
    /**
     * Compared against totalDuration in isStartMarkInRange, so it is treated in the same seconds
     * unit.
     */
    private long replayStartTime;//获取到的上课时间减去当前课程时间（当前课程开始时间）
    private int startMarkPercent;//标记绘制位置的百分比
    /**
     * Set only by horizontal swipes in onTouchMove, unlike tracking, which covers the seek bar
     * thumb; onTouchUp clears it when it commits the seek.
     */
    private boolean dragging = false;//当前是否是拖动中
    private CourseSessionViewModel sessionViewModel;
    private boolean tracking = false;//标志当前是否是拖动进度条中

    private boolean seekPending = false;//标志当前是否seek后,但是未seek完成前的一些无效操作

    private Activity activity;
    private Dialog dialog;
    /**
     * Control-panel auto-hide timer; release sets it to null, so every use checks for null first.
     */
    private DelayedHandler hideTimer;

    private int longDurationSeconds = 3600;//定义某个时长，超过这个时长的视频格式为 时:分:秒  ,否则 分：秒

    private float downX, downY;
    /**
     * True between bind and hide; before bind, touches are not consumed and progress reports are
     * dropped.
     */
    private boolean bound = false;
    private WenbaPellemexSdk pellemexSdk;
    /**
     * Session state value in which the panel never auto-hides and the play button at the end
     * rewinds to zero.
     */
    private final int teacherRole = 10;
    private final int minDragDistance = 5;
    /**
     * Seek bar scale, so progress is a percentage of totalDuration.
     */
    private final int maxProgress = 100;
    /**
     * Seek bar progress at the last ACTION_DOWN, used to tell forward thumb drags from backward
     * ones.
     */
    private int touchStartProgress;
    /**
     * Last chosen replay speed; the audio playback hook reads this field each time it is applied.
     */
    private float playSpeed;
    private TextView speedText;
    TextView oneHalfTimesText;//一点五倍
    TextView twoTimesText;//两倍
    TextView threeTimesText;//三倍
    private FrameLayout rightSpeedLayout;
    private String courseId;
    /**
     * -1 means the first server reply has not arrived yet, and reportProgress sends nothing until
     * it does.
     */
    private int totalMarkCount = -1;//服务器返回的回放标记ID
    private ScheduledFuture uploadTask;//每一分钟执行一次，上报课程的相关信息
    private ImageView markView;
    private ImageView markTextView;
    /**
     * Cached real display size, stored by getOutPoint with the long side as x and the short side
     * as y.
     */
    private Point screenSize;

    /**
     * Runs from the constructor after inflation, so every field initializer has already run; it
     * looks up views, builds the loading dialog and view model, wires all listeners and starts the
     * one-minute report task.
     */
    @SuppressLint("SetTextI18n")
    private void initViews(View v) {
        context = getContext();
        // This cast requires an Activity context, and the ViewModelProvider cast below further
        // requires an AppCompatActivity.
        activity = (Activity) getContext();
        initHideTimer();
        //设置音频模式
        WebRtcAudioManager.initAudioMode(0);
        // Loading dialog shown while an async seek is pending; finishSeek or release dismisses it.
        dialog = new Dialog(getContext(), R.style.CommonDialog);
        dialog.setContentView(R.layout.layout_replay_dialog);
        seekBar = v.findViewById(R.id.replay_seekbar);
        View touchView = v.findViewById(R.id.v_seekbar_touch);
        playCheckBox = v.findViewById(R.id.replay_play);
        centerStopView = v.findViewById(R.id.replay_center_stop);
        centerTimeText = v.findViewById(R.id.replay_center_time);
        seekLayout = v.findViewById(R.id.replay_seek_layout);
        timeText = v.findViewById(R.id.replay_time);
        totalTimeText = v.findViewById(R.id.replay_time_all);
        speedText = v.findViewById(R.id.replay_speed);
        replayLayout = v.findViewById(R.id.replay_layout);
        markTextView = v.findViewById(R.id.iv_replay_mark_text);
        markView = v.findViewById(R.id.iv_replay_mark);
        markView.setVisibility(VISIBLE);
        replayLayout.setVisibility(VISIBLE);
        fastBackView = v.findViewById(R.id.replay_fast_back);
        finishLayout = v.findViewById(R.id.replay_finish_layout);
        speedLayout = v.findViewById(R.id.replay_speed_layout);
        speedCenterText = v.findViewById(R.id.replay_speed_center);
        centerTimeLayout = v.findViewById(R.id.replay_center_time_layout);
        rightSpeedLayout = v.findViewById(R.id.replay_right_speed);
        sessionViewModel = new ViewModelProvider((AppCompatActivity) getContext()).get(CourseSessionViewModel.class);
        touchView.setOnTouchListener(new OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                /*
                 * 这是为了增大SeekBar点击时滑动的响应区域，采用MotionEvent包装的event给SeekBar重新分发事件.
                 */
                Rect rect = new Rect();
                seekBar.getHitRect(rect);
                // Accepts touches up to 500 px above or below the bar's hit rect.
                if (event.getY() >= (rect.top - 500) && event.getY() <= (rect.bottom + 500)) {
                    float y = rect.top + rect.height() / 2;//让事件落在进度条垂直中间
                    // X is made relative to the bar's left edge and clamped to [0, width], so
                    // touches past either end land on zero or full progress.
                    float x = event.getX() - rect.left;
                    if (x < 0)
                        x = 0F;
                    else if (x > rect.width())
                        x = rect.width();
                    event = MotionEvent.obtain(event.getDownTime(), event.getEventTime(), event.getAction(), x, y, event.getMetaState());
                    return seekBar.onTouchEvent(event);
                }
                return false;
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only thumb drags update the centre time overlay; setProgress calls from playback
                // ticks leave it alone.
                if (tracking) {
                    boolean isAdvance;
                    if (touchStartProgress <= progress) {
                        isAdvance = true;
                    } else {
                        isAdvance = false;
                    }
                    updateDragText(isAdvance, progress);
                }
                // 处理标记位置
                if (isStartMarkInRange()) {
                    // The mark icon stays visible; its text label shows only while progress is
                    // before the mark, e.g. with startMarkPercent 25 the label hides from progress
                    // 25 on.
                    if (progress >= startMarkPercent) {
                        markView.setVisibility(VISIBLE);
                        markTextView.setVisibility(GONE);
                    } else {
                        markView.setVisibility(VISIBLE);
                        markTextView.setVisibility(VISIBLE);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Auto-hide is stopped while the thumb is held; onStopTrackingTouch restarts it
                // through resetHideTimer.
                if (hideTimer != null)
                    hideTimer.cancel();
                tracking = true;
                finishLayout.setVisibility(GONE);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                tracking = false;
                // Without an SDK or a known duration, releasing the thumb only restarts the hide
                // timer.
                if (pellemexSdk == null || totalDuration == 0) {
                    //不去seek
                } else {
                    // The bar stays disabled and seekPending stays set until the host calls
                    // finishSeek.
                    seekBar.setEnabled(false);
                    seekPending = true;
                    // Converts percent to seconds, e.g. progress 50 of 1800 s gives 900; progress
                    // 100 gives 1800, which is clamped to 1799 so the seek stays inside the
                    // replay.
                    int seekTime = (seekBar.getProgress() * totalDuration / 100);
                    if (seekTime >= totalDuration)
                        seekTime = totalDuration - 1;
                    seekTo(seekTime);
                    showLoadingDialog();
                    centerTimeLayout.setVisibility(GONE);
                }
                resetHideTimer();
            }
        });
        // Checked means paused: checking pauses, and unchecking resumes unless a seek is still
        // pending.
        playCheckBox.setOnCheckedChangeListener((b, isChecked) -> {
            // At full progress in the teacherRole state, pressing play rewinds progress and the
            // SDK to 0 and forces the box back to checked. That re-enters this listener with
            // progress 0 and pauses, and playback resumes only when finishSeek unchecks the box.
            if (seekBar.getProgress() == maxProgress && CourseSession.getSessionState() == teacherRole) {
                if (!isChecked) {
                    seekBar.setProgress(0);
                    seekTo(0);
                }
                playCheckBox.setChecked(true);
                if (!isChecked) {
                    return;
                }
            }

            if (isChecked) {
                pausePlayback();
            } else {
                centerStopView.setVisibility(View.GONE);
                if (!seekPending) {
                    resumePlayback();
                }
            }
            resetHideTimer();
        });
        centerStopView.setOnClickListener(v1 -> onCenterStopClick(v1));

        resetHideTimer();

        //每隔一分钟 上报课程当前播放的时间
        uploadTask = Executors.newSingleThreadScheduledExecutor()
                .scheduleAtFixedRate(new Runnable() {
                    @Override
                    public void run() {
                        DebugLog.log("okhttp_api", "course_id:定时1分钟：上报");
                        uploadProgress();
                    }
                }, 1, 1, TimeUnit.MINUTES);

        // Looked up on this view, which is the same tree passed in as v.
        View replayBtn = findViewById(R.id.replay_replay);
        replayBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restarts from zero; unchecking the box resumes playback through its listener.
                seekBar.setProgress(0);
                seekTo(0);
                playCheckBox.setChecked(false);
            }
        });
        // Speed choices are offered only from API 23 on; below that, the speed button is disabled
        // and hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            initSpeedMenu(v);
        } else {
            speedText.setEnabled(false);
            speedText.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化右侧倍速选择按钮
     */
    private void initSpeedMenu(View v) {
        OnClickListener speedListener;
        // Tapping the open menu's own container closes it.
        rightSpeedLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                rightSpeedLayout.setVisibility(GONE);
            }
        });
        // Opening the menu also hides the control panel and cancels its auto-hide timer.
        speedText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                rightSpeedLayout.setVisibility(VISIBLE);
                hideControls();
            }
        });

        oneHalfTimesText = v.findViewById(R.id.one_half_times);
        twoTimesText = v.findViewById(R.id.two_times);
        threeTimesText = v.findViewById(R.id.three_times);
        View oneTimesView = v.findViewById(R.id.one_times);
        View halfTimesView = v.findViewById(R.id.half_times);
        // Normal speed starts preselected; the selected state marks the active option.
        oneTimesView.setSelected(true);

        speedListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // All five options are cleared first; the clicked one is reselected only if the
                // SDK accepts the new speed.
                oneHalfTimesText.setSelected(false);
                twoTimesText.setSelected(false);
                threeTimesText.setSelected(false);
                oneTimesView.setSelected(false);
                halfTimesView.setSelected(false);
                // Maps option ids to speeds as written: one_half_times 1.25, two_times 1.5,
                // three_times 2.0, one_times 1.0 and half_times 0.75; any other id falls back to
                // 1.0.
                switch (v.getId()) {
                    case R.id.two_times: {
                        playSpeed = 1.5f;
                    }
                    break;
                    case R.id.three_times: {
                        playSpeed = 2.0f;
                    }
                    break;
                    case R.id.one_half_times: {
                        playSpeed = 1.25f;
                    }
                    break;
                    case R.id.one_times: {
                        playSpeed = 1.0f;
                    }
                    break;
                    case R.id.half_times: {
                        playSpeed = 0.75f;
                    }
                    break;
                    default: {
                        playSpeed = 1.0f;
                    }
                    break;
                }
                // A negative SDK result returns here, before the label, centre badge, observer
                // post or audio hook change.
                if (pellemexSdk.setReplaySpeed(playSpeed) < 0) {
                    return;
                }
                v.setSelected(true);

                String speedStr = getContext().getResources().getString(R.string.str_replay_speed);
                // Publishes the new speed to ObserverHub under id 2; pause and resume post ids 0
                // and 1.
                ObserverHub.getInstance().post(new ObserverHub.IdFloatPair(2, playSpeed));
                // Normal speed shows the generic label; any other speed copies the clicked
                // option's text, so those options must be TextViews.
                if (playSpeed == 1.0f)
                    speedText.setText(getContext().getResources().getString(R.string.str_speed));
                else
                    speedText.setText(((TextView) v).getText().toString());

                // Fills the centre badge template with the raw float, e.g. "1.25".
                speedCenterText.setText(String.format(speedStr, "" + playSpeed));
                rightSpeedLayout.setVisibility(GONE);
                speedLayout.setVisibility(VISIBLE);
                // The pending hide is removed first, so repeated taps keep the badge up for a full
                // 1.5 s after the last one.
                speedLayout.removeCallbacks(hideSpeedTask);
                speedLayout.postDelayed(hideSpeedTask, 1500);
                // The hook reads playSpeed when WebRtcAudioTrack applies it, so audio follows the
                // latest choice; release clears the hook.
                WebRtcAudioTrack.setAudioPlayHook(new WebRtcAudioTrack.PlaybackParamsHook() {
                    @Override
                    public WebRtcAudioTrack.IPlaybackParams apply(WebRtcAudioTrack.IPlaybackParams params) {
                        params.setSpeed(playSpeed);
                        return params;
                    }
                });
            }
        };

        oneHalfTimesText.setOnClickListener(speedListener);
        twoTimesText.setOnClickListener(speedListener);
        threeTimesText.setOnClickListener(speedListener);
        oneTimesView.setOnClickListener(speedListener);
        halfTimesView.setOnClickListener(speedListener);
    }

    /**
     * Hides the centre speed badge; the speed listener posts it with a 1.5 s delay.
     */
    private Runnable hideSpeedTask = new Runnable() {
        @Override
        public void run() {
            speedLayout.setVisibility(GONE);
        }
    };

    private void initHideTimer() {
        // Created with a 5000 ms delay and onHideTimeout as its action; resetHideTimer schedules
        // it and hideControls cancels it.
        hideTimer = new DelayedHandler(5000L, new ActionCallback() {
            @Override
            public void call() {
                onHideTimeout();
            }
        });
    }

    private boolean isStartMarkInRange() {
        // Both bounds are exclusive, so a mark at 0 or at or past the end is not drawn; e.g. 300
        // in a 1200 s replay is in range.
        return replayStartTime > 0 && replayStartTime < totalDuration;
    }

    private void onCenterStopClick(View v) {
        playCheckBox.setChecked(false);
    }

    private void onHideTimeout() {
        // In the teacherRole state, the panel stays up.
        if (CourseSession.getSessionState() != teacherRole)
            hideControls();
    }

    private void onSingleTap(float x, float y) {
        // Acts only if exactly one tap is still counted; a double tap resets tapCount to 0, so
        // this delayed check then does nothing.
        if (firstTapTime == 0 || tapCount != 1) {
            return;
        }
        // The single-tap path is where swipe seeks are committed and the panel is toggled.
        onTouchUp(x, y);

        tapCount = 0;
        firstTapTime = 0;
    }


    private void layoutStartMark() {
        // Runs from a post in startReplay so the seek bar has been measured; positions both mark
        // views in window coordinates.
        Point p = ViewUtils.getWindowLocation(seekBar);
        // E.g. a start of 300 s in 1200 s gives 0.25 and a startMarkPercent of 25, and on an 800
        // px bar a 200 px offset past the bar's left padding.
        float percent = (replayStartTime * 1.0f) / totalDuration;
        startMarkPercent = (int) (percent * 100);
        int startPosition = (int) (percent * seekBar.getMeasuredWidth());
        ViewGroup.MarginLayoutParams markViewParams = (ViewGroup.MarginLayoutParams) markView.getLayoutParams();
        markViewParams.leftMargin = p.x + startPosition + seekBar.getPaddingLeft();
        markViewParams.topMargin = p.y;
        // 标记居中显示
        int width = DensityUtils.dpToPxFloat(72.0F);
        int height = DensityUtils.dpToPxFloat(32.0F);
        ViewGroup.MarginLayoutParams markTextViewParams = (ViewGroup.MarginLayoutParams) markTextView.getLayoutParams();
        // Centres the 72 dp label over the icon by shifting left half the label width and right
        // half the icon width.
        markTextViewParams.leftMargin = p.x + startPosition + seekBar.getPaddingLeft() - width / 2 + markView.getMeasuredWidth() / 2;
        // Puts the 32 dp label plus a 2 dp gap above the bar's top.
        markTextViewParams.topMargin = p.y - height - DensityUtils.dpToPxFloat(2.0F);
        markTextView.setVisibility(VISIBLE);
    }

    /**
     * Handles a finished tap: it either commits a swipe seek or toggles the control panel, and it
     * always returns false.
     */
    private boolean onTouchUp(float ex, float ey) {
        // Taps during a pending seek are ignored.
        if (seekPending) {
            return false;
        }
        if (dragging) {
            seekPending = true;
            seekBar.setEnabled(false);
            // Seeks to the position built up by the swipe, clamped below totalDuration like the
            // thumb seek.
            int seekTime = currentTime;
            if (seekTime >= totalDuration)
                seekTime = totalDuration - 1;
            // The SDK seek and loading dialog run only while an SDK is bound and the activity is
            // not finishing.
            if (pellemexSdk != null && activity != null && !activity.isFinishing()) {
                seekTo(seekTime);
                try {
                    showLoadingDialog();
                } catch (Exception e) {
                    RecorderLog.logWarn(logTag, "onViewDownOrUp(), pDialog.show found error is " + e.getMessage());
                }
                centerTimeLayout.setVisibility(GONE);
            }
            dragging = false;
            resetHideTimer();
            return false;
        } else if (bound && !ViewUtils.isPointInView(seekLayout, ex, ey) && !ViewUtils.isPointInView(centerStopView, ex, ey)) {
            //位移很小时视为单击，切换控制面板的显示
            if (Math.abs(ex - downX) < 10 && Math.abs(ey - downY) < 10) {
                // Movement under 10 px on both axes toggles the panel, and showing it restarts
                // auto-hide; larger movement only closes the centre time overlay.
                if (replayLayout.getVisibility() == VISIBLE) {//隐藏控制面板
                    hideControls();
                } else {//展示控制面板
                    replayLayout.setVisibility(VISIBLE);
                    resetHideTimer();
                }
            }

            // The centre time overlay closes after any tap outside the seek area and the centre
            // button.
            if (centerTimeLayout != null) {
                centerTimeLayout.setVisibility(GONE);
            }

        }
        return false;
    }

    /**
     * Turns horizontal swipes into one-second steps of currentTime.
     */
    private void onTouchMove(float x, float y) {
        if (!bound || seekPending) {
            //绑定前防止拖停
            return;
        }

        // Mostly vertical moves are ignored; the edge check below uses the short screen side, e.g.
        // 1080 px, so only y from 216 to 864 counts.
        if (Math.abs(x - downX) < Math.abs(y - downY)) {
            return;
        }

        //屏幕上下边缘区域的滑动不处理
        if (y < getOutPoint().y / 5 || y > getOutPoint().y * 4 / 5) {
            return;
        }

        if (Math.abs(x - downX) < minDragDistance) {
            //如果滑动距离过小，不处理
            return;
        }

        if (totalDuration == 0) {
            //尚未获取时间总长
            return;
        }
        if (x - downX > 0) {
            //右滑，快进
            currentTime++;
        } else {
            //左滑，快退
            currentTime--;
        }
        // Each qualifying move event steps one second, and downX then moves to x, so seek speed
        // follows the event rate rather than distance; the result is clamped to [0,
        // totalDuration].
        if (currentTime < 0)
            currentTime = 0;
        else if (currentTime > totalDuration)
            currentTime = totalDuration;
        dragging = true;
        if (hideTimer != null) {
            hideTimer.cancel();
        }
        finishLayout.setVisibility(GONE);
        // E.g. 450 s of 1800 s gives progress 25.
        seekBar.setProgress(currentTime * 100 / totalDuration);
        if (replayLayout.getVisibility() == GONE)
            replayLayout.setVisibility(VISIBLE);
        boolean isAdvance;
        if (x - downX > 0) {
            isAdvance = true;
        } else {
            isAdvance = false;
        }
        updateProgressText(isAdvance);
        downX = x;
    }

    /**
     * After this, hideTimer stays null and every timer call is skipped.
     */
    private void releaseHideTimer() {
        if (hideTimer != null) {
            hideTimer.cancel();
            hideTimer = null;
        }
    }

    private int tapCount = 0;//定义双击事件，点击次数
    private long firstTapTime = 0;//第一次点击时间
    private long secondTapTime = 0;//第二次点击时间
    private final int doubleTapWindow = 200;// 定义双击之间的间隔

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Before bind, returns false so this layout does not consume touches.
        if (!bound) {
            return false;
        }

        float ex = event.getX();
        float ey = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                downX = ex;
                downY = ey;
                if (bound && seekBar != null) {
                    touchStartProgress = seekBar.getProgress();
                }
                Rect rect = new Rect();
                // A touch outside the speed menu's visible rect closes the menu.
                rightSpeedLayout.getGlobalVisibleRect(rect);
                if (!rect.contains((int) ex, (int) ey)) {
                    rightSpeedLayout.setVisibility(GONE);
                }
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                onTouchMove(ex, ey);
            }
            break;
            case MotionEvent.ACTION_UP: {
                // Every release counts as a tap, so committing a swipe waits on the tap logic
                // below.
                tapCount++;
                if (1 == tapCount) {
                    firstTapTime = System.currentTimeMillis();
                    // onSingleTap judges the first tap 300 ms later.
                    postDelayed(() -> onSingleTap(ex, ey), 300L);
                } else if (2 == tapCount) {
                    secondTapTime = System.currentTimeMillis();
                    // A second tap within 200 ms toggles play and pause and cancels the pending
                    // single tap.
                    if (secondTapTime - firstTapTime < 200) {
                        playCheckBox.setChecked(!playCheckBox.isChecked());
                        tapCount = 0;
                        firstTapTime = 0;
                    } else {
                        // A slower second tap becomes the new first tap and is handled right away
                        // as a single tap.
                        tapCount = 1;
                        firstTapTime = secondTapTime;
                        onTouchUp(ex, ey);
                    }
                    secondTapTime = 0;
                }
            }
            default: {
            }
            break;
        }
        // Consumes every event once bound.
        return true;
    }

    private void hideControls() {
        if (hideTimer != null) {
            hideTimer.cancel();
        }
        replayLayout.setVisibility(GONE);
    }

    /**
     * Shows the centre play button, pauses the SDK and posts id 0; it reports only when the bar is
     * not at 100, since onPlaybackEnded reports the end position.
     */
    private void pausePlayback() {
        centerStopView.setVisibility(View.VISIBLE);
        if (pellemexSdk != null) {
            pellemexSdk.pauseReplay();
        }
        ObserverHub.getInstance().post(new ObserverHub.IdFloatPair(0));
        if (seekBar.getProgress() != 100) {
            DebugLog.log("okhttp_api", "course_id:暂停：上报");
            uploadProgress();
        }
    }

    /**
     * Reports unless the bar is at 0.
     */
    private void resumePlayback() {
        if (pellemexSdk != null) {
            pellemexSdk.resumeReplay();
        }
        ObserverHub.getInstance().post(new ObserverHub.IdFloatPair(1));
        if (seekBar.getProgress() != 0) {
            DebugLog.log("okhttp_api", "course_id:暂停开始：上报");
            uploadProgress();
        }
    }

    /**
     * Reports the target first, which also stores it in currentTime when reporting is enabled,
     * then starts an async SDK seek in milliseconds, e.g. 900 s becomes 900000.
     */
    private void seekTo(int seekTime) {
        DebugLog.log("okhttp_api", "course_id:seek：上报:time:" + seekTime);
        reportProgress(seekTime);
        if (pellemexSdk != null) {
            pellemexSdk.seekReplayAsync(seekTime * 1000);
        }
    }

    /**
     * Skips the dialog for a finishing activity and logs any failure to show it.
     */
    private void showLoadingDialog() {
        if (activity != null && !activity.isFinishing()) {
            try {
                dialog.show();
            } catch (Exception e) {
                RecorderLog.logWarn(logTag, "onViewDownOrUp(), pDialog.show found error is " + e.getMessage());
            }
        }
    }

    /**
     * Replays of an hour or more use hours, minutes and seconds.
     */
    private void updateTimeText(int time) {
        if (timeText != null) {
            if (totalDuration >= longDurationSeconds) {
                timeText.setText(DateUtils2.formatHourMinuteSecond(time));
            } else {
                timeText.setText(DateUtils2.formatMinuteSecond(time));
            }
        }
    }

    private void resetHideTimer() {
        if (replayLayout.getVisibility() == VISIBLE && CourseSession.getSessionState() != teacherRole) {
            if (hideTimer != null) {
                hideTimer.schedule();
            }
        }
    }

    /**
     * The centre overlay always uses minute-second form joined with the total label, while the
     * bottom label switches to hour form for long replays.
     */
    private void updateProgressText(boolean isAdvance) {
        if (timeText != null) {
            String time = DateUtils2.formatMinuteSecond(currentTime);
            centerTimeText.setText(time + "/" + totalTimeText.getText().toString());
            centerTimeLayout.setVisibility(VISIBLE);
            if (isAdvance)
                fastBackView.setBackgroundResource(R.drawable.svg_playback_btn_advance);
            else
                fastBackView.setBackgroundResource(R.drawable.svg_playback_btn_retreat);
            if (totalDuration >= longDurationSeconds) {
                time = DateUtils2.formatHourMinuteSecond(currentTime);
            }
            timeText.setText(time);
        }
    }


    /**
     * Same as updateProgressText but for a thumb position, e.g. progress 37 of 1800 s gives 666 s.
     */
    private void updateDragText(boolean isAdvance, int progress) {
        if (timeText != null) {
            String time = DateUtils2.formatMinuteSecond(totalDuration * progress / 100);
            centerTimeText.setText(time + "/" + totalTimeText.getText().toString());
            centerTimeLayout.setVisibility(VISIBLE);
            if (isAdvance)
                fastBackView.setBackgroundResource(R.drawable.svg_playback_btn_advance);
            else
                fastBackView.setBackgroundResource(R.drawable.svg_playback_btn_retreat);
            if (totalDuration >= longDurationSeconds) {
                time = DateUtils2.formatHourMinuteSecond(totalDuration * progress / 100);
            }
            timeText.setText(time);
        }
    }

    /**
     * Tears down: dismisses the dialog, drops the hide timer and audio hook, submits a final
     * report through ThreadUtils, and cancels the minute task with interruption.
     */
    public void release() {
        if (dialog != null && dialog.isShowing() && activity != null && !activity.isFinishing()) {
            dialog.cancel();
        }
        releaseHideTimer();
        WebRtcAudioTrack.setAudioPlayHook(null);
        ThreadUtils.submit2(new Runnable() {
            @Override
            public void run() {
                DebugLog.log("okhttp_api", "course_id:退出：上报");
                uploadProgress();
            }
        });
        if (uploadTask != null) {
            uploadTask.cancel(true);
        }
    }

    /**
     * After this, touches pass through and reportProgress returns early.
     */
    public void hide() {
        bound = false;
        setVisibility(GONE);
    }

    /**
     * Called at the end to show the panel at full progress along with the finish overlay. Checking
     * the box pauses, but its listener skips reporting at progress 100, so the report is made
     * here.
     */
    public void onPlaybackEnded() {
        //播放结束
        if (replayLayout != null) {
            replayLayout.setVisibility(VISIBLE);
            updateTimeText(totalDuration);
            seekBar.setProgress(maxProgress);
        }
        playCheckBox.setChecked(true);
        if (finishLayout != null) {
            centerStopView.setVisibility(GONE);
            finishLayout.setVisibility(VISIBLE);
            DebugLog.log("okhttp_api", "course_id:播放结束：上报");
            uploadProgress();
        }
    }

    @Override
    public void clearAnimation() {
        super.clearAnimation();
    }

    /**
     * Takes SDK time in milliseconds and is ignored while a swipe, thumb drag or seek is in
     * progress; e.g. 95500 ms gives 95 s, which is progress 5 of 1900 s.
     */
    public void onPlayTime(int time) {
        if (!dragging && !tracking && !seekPending) {
            currentTime = time / 1000;
            updateTimeText(currentTime);
            if (seekBar != null && totalDuration != 0) {
                seekBar.setProgress(currentTime * maxProgress / totalDuration);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    public ReplayLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflates into this view and wires everything at once.
     */
    public ReplayLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.layout_replay, this);
        initViews(this);
    }

    /**
     * Requires bind first, since course is read here; negative durations are ignored.
     */
    public void startReplay(int duration, long startTime) {
        if (duration < 0) {
            return;
        }

        // Duration arrives in milliseconds, e.g. 1800000 becomes 1800.
        totalDuration = duration / 1000;
        replayStartTime = course.getCourseInfo().getCourseBaseInfo().getCourseRealTime() - startTime;
        RecorderLog.logDebug(logTag, "replay start time is " + DateUtils2.formatMinuteSecond(replayStartTime));
        if (totalTimeText != null) {
            totalTimeText.setText(DateUtils2.formatMinuteSecond(totalDuration));
        }

        // When the mark is drawn, the time label is reset to zero in the format that matches the
        // duration, and mark layout waits for a post.
        if (isStartMarkInRange()) {
            if (totalDuration >= longDurationSeconds) {
                timeText.setText("00:00:00");
            } else {
                timeText.setText("00:00");
            }
            timeText.post(() -> layoutStartMark());
        } else {
            markView.setVisibility(GONE);
            markTextView.setVisibility(GONE);
        }

        // First report, with position 0 and id 0; its reply supplies the replay id and saved
        // position.
        sessionViewModel.replayReport(course.getCourseInfo().getCourseBaseInfo().getCourseId(),
                0, 0, this::onResumeResult);
    }

    // 首次请求的结果：记录标记ID并跳转到返回的进度
    private Unit onResumeResult(ResultBuilder builder) {
        // Returns null to satisfy the Kotlin Unit return type of the callback.
        builder.setOnSuccess(report -> onResumeReport((ReplayReport) report));
        return null;
    }

    /**
     * Stores the replay id, which enables later reports, and seeks to the saved position clamped
     * below the end; this seek does not set seekPending, so when finishSeek unchecks the box the
     * listener resumes playback.
     */
    private Unit onResumeReport(ReplayReport report) {
        totalMarkCount = report.getReplayId();
        int seekTime = report.getReplayProgress();
        if (seekTime >= totalDuration) {
            seekTime = totalDuration - 1;
        }
        if (pellemexSdk != null) {
            seekTo(seekTime);
            showLoadingDialog();
            centerTimeLayout.setVisibility(GONE);
        }
        return null;
    }

    // 进度上报的结果：只更新标记ID
    private Unit onReportResult(ResultBuilder builder) {
        builder.setOnSuccess(report -> onReportResponse((ReplayReport) report));
        return null;
    }

    private Unit onReportResponse(ReplayReport report) {
        totalMarkCount = report.getReplayId();
        return null;
    }

    /**
     * Called when the SDK seek completes; res 0 also hides the finish overlay.
     */
    public void finishSeek(int res) {
        if (res == 0) {
            hideFinishLayout();
        }
        centerTimeLayout.setVisibility(GONE);
        // The box is unchecked while seekPending is still true, so for swipe and thumb seeks the
        // listener hides the centre button but skips resumePlayback.
        if (playCheckBox.isChecked())
            playCheckBox.setChecked(false);
        seekPending = false;
        seekBar.setEnabled(true);
        if (dialog != null && dialog.isShowing() && activity != null && !activity.isFinishing()) {
            try {
                dialog.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Lazily caches the real display size and reorders it so x is the long side and y the short
     * side; the inner getOutPoint calls return that same cached point.
     */
    public Point getOutPoint() {
        if (screenSize == null) {
            WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            screenSize = new Point();
            display.getRealSize(screenSize);

            int bigWidth = getOutPoint().x > getOutPoint().y ? getOutPoint().x : getOutPoint().y;
            int smallWidth = getOutPoint().x < getOutPoint().y ? getOutPoint().x : getOutPoint().y;
            screenSize.set(bigWidth, smallWidth);

        }

        return screenSize;
    }

    /**
     * 隐藏课程结束提示
     */
    public void hideFinishLayout() {
        finishLayout.setVisibility(GONE);
    }

    public void uploadProgress() {
        reportProgress(currentTime);
    }

    /**
     * Sends nothing before bind, without a course id, or before the first reply sets
     * totalMarkCount; otherwise it stores the position and reports it, clamped at 0.
     */
    public void reportProgress(int currentTime) {
        if (!bound) {
            return;
        }

        if (TextUtils.isEmpty(courseId)) {
            return;
        }
        if (totalMarkCount == -1) {
            return;
        }

        if (this.currentTime != currentTime) {
            this.currentTime = currentTime;
        }
        int reportTime = this.currentTime < 0 ? 0 : this.currentTime;
        sessionViewModel.replayReport(
                course.getCourseInfo().getCourseBaseInfo().getCourseId(),
                reportTime,
                totalMarkCount,
                this::onReportResult);
    }

    /**
     * Must run before startReplay; also shows the panel and starts auto-hide.
     */
    public void bind(WenbaPellemexSdk pellemexSdk, ConnectCourse course) {
        this.pellemexSdk = pellemexSdk;
        this.bound = true;
        this.course = course;
        replayLayout.setVisibility(VISIBLE);
        resetHideTimer();
        this.courseId = course.getCourseInfo().getCourseBaseInfo().getCourseId();
    }

    /**
     * Null until bind; startReplay and reportProgress read it.
     */
    private ConnectCourse course;
}
