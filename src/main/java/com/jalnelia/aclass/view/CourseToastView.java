/*
 * Shows short-lived overlay toasts for a live course: praise, member join or leave, raise-hand
 * requests and a countdown, each in its own layout inside one inflated view. Every show method
 * returns at once in replay mode, and all but showPraise also return when the session's toast
 * switch is off. Praise and raise-hand rows queue up to four and drain oldest first through
 * self-reposting Runnables, while join or leave keeps one row at a time. The margin setters cast
 * to FrameLayout params, so those layouts must carry FrameLayout params.
 */
package com.jalnelia.aclass.view;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.CourseSessionProvider;
import com.luck.picture.lib.R;
import com.velnovio.data_module.enitiy.CourseMember;
import com.velnovio.proxy.ServiceLocator;
import com.jalnelia.aclass.CourseSession;
import com.jalnelia.rtc.RtcMemberController;

public class CourseToastView extends FrameLayout {
    /**
     * Each Handler takes the looper of the thread that builds the view, so delayed tasks run
     * there; separate handlers let one queue's timer be cancelled without touching the others.
     */
    private final Handler praiseHandler = new Handler();
    private final Handler inOutHandler = new Handler();
    private final Handler raiseHandHandler = new Handler();

    private final LinearLayout praiseLayout;
    private final LinearLayout inOutLayout;
    private final LinearLayout raiseHandLayout;

    private final LinearLayout countdownLayout;


    public CourseToastView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CourseToastView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View rootView = LayoutInflater.from(context).inflate(R.layout.view_toast_layout, null);
        praiseLayout = rootView.findViewById(R.id.praise_layout);
        inOutLayout = rootView.findViewById(R.id.in_out_layout);
        raiseHandLayout = rootView.findViewById(R.id.raise_hand_layout);
        countdownLayout=rootView.findViewById(R.id.fl_countdown);
        addView(rootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void showPraise(CourseMember member) {
        if (CourseSession.getInstance()!=null && CourseSession.getInstance().isReplayMode())return;

        View praiseView = LayoutInflater.from(getContext()).inflate(R.layout.view_toast_praise, null);
        praiseView.setTag(member.getUid());
        TextView praiseText = praiseView.findViewById(R.id.tv_praise_name);

        praiseText.setText(member.getNickName());
        // Above three rows the oldest is dropped before the new one is added, so at most four
        // show, and the drain restarts with a full 2 s. Example: with four rows, a fifth praise
        // removes row 0 and the count stays four.
        if (praiseLayout.getChildCount() > 3) {
            praiseHandler.removeCallbacks(removePraiseTask);
            praiseLayout.removeViewAt(0);
            praiseLayout.addView(praiseView);

            praiseHandler.postDelayed(removePraiseTask, 2000L);
        } else {
            praiseLayout.addView(praiseView);
        }
        // The first row on an empty layout starts the drain, and removePraiseTask keeps itself
        // going while rows remain.
        if (praiseLayout.getChildCount() == 1) {
            praiseHandler.removeCallbacks(removePraiseTask);
            praiseHandler.postDelayed(removePraiseTask, 2000L);
        }
    }

    /**
     * Removes the oldest praise row and reposts itself every 2 s until the layout is empty, so
     * rows leave one at a time in arrival order.
     */
    private final Runnable removePraiseTask = new Runnable() {
        @Override
        public void run() {
            if (praiseLayout.getChildCount() > 0) {
                praiseLayout.removeViewAt(0);
                praiseHandler.postDelayed(this, 2000L);
            }
        }
    };


    public void showCountdown(Long mSecond, int type) {
        if (CourseSession.getInstance()!=null && CourseSession.getInstance().isReplayMode())
            return;

         if (!CourseSessionProvider.getCourseSession().isToastEnabled())
            return;

        if (countdownLayout.getChildCount() > 0) {
            for (int i = 0; i < countdownLayout.getChildCount(); i++) {
                countdownLayout.removeViewAt(i);
            }
        }

        View countdownView = LayoutInflater.from(getContext()).inflate(R.layout.view_toast_countdown, null);
        LinearLayout llcountdown = countdownView.findViewById(R.id.ll_countdown);
        TextView thecomch = countdownView.findViewById(R.id.tv_countdown);

        // Type 1 switches to the dark rounded background with white text; other types keep the
        // layout's defaults.
        if (type == 1) {
            llcountdown.setBackgroundResource(R.drawable.shape_rect_corner_80black_6);
            thecomch.setTextColor(Color.WHITE);
        }
        // mSecond is in seconds, and the timer ticks each second. formatElapsedTime turns the
        // remaining seconds into text placed before the course_countdown string; for example, 125
        // s shows as 02:05. onFinish removes this row.
        CountDownTimer countDownTimer = new CountDownTimer(mSecond * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {//总时长,每隔time执行一次onTick
                String time = DateUtils.formatElapsedTime(millisUntilFinished / 1000);//转化时间
                StringBuffer sbt = new StringBuffer(time + " " + getContext().getString(R.string.course_countdown));//转化时间格式为00:00：00
                thecomch.setText(sbt);
            }

            @Override
            public void onFinish() {
                this.cancel();
                countdownLayout.removeView(countdownView);
            }
        };
        countdownLayout.addView(countdownView);
        countDownTimer.start();
    }


    public void showInOut(CourseMember member, boolean isIn) {
        if (CourseSession.getInstance()!=null && CourseSession.getInstance().isReplayMode()) return;
        if (!CourseSessionProvider.getCourseSession().isToastEnabled())
            return;
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_toast_in_out_course, null);
        view.setTag(member.getUid());
        TextView hintText = view.findViewById(R.id.tv_show_txt);
        hintText.setText(new StringBuilder().append(member.getNickName()).append("\t\t")
                .append(getContext().getString(isIn ? R.string.in_course : R.string.out_course)).toString());
        // Only one join or leave row stays: a new one replaces the current row and cancels its
        // pending removal, then a fresh 3 s timer clears it.
        if (inOutLayout.getChildCount() != 0) {
            inOutHandler.removeCallbacks(removeInOutTask);
            inOutLayout.removeViewAt(0);

        }
        inOutLayout.addView(view);
        inOutHandler.postDelayed(removeInOutTask, 3000L);
    }

    public void showRaiseHand(CourseMember member,Boolean isRaiseHand) {
        if (CourseSession.getInstance()!=null) {
            if (CourseSession.getInstance().isReplayMode()) return;// 回放场景
        }

        if (!CourseSessionProvider.getCourseSession().isToastEnabled())
            return;
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_toast_to_speak, null);
        view.setTag(member.getUid());
        TextView hintText = view.findViewById(R.id.tv_show_txt);
        hintText.setText(member.getNickName());
        // isRaiseHand picks the svg_cut_toast icon, otherwise svg_stage_on, drawn on the text's
        // right side.
        if (isRaiseHand) {
            hintText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.svg_cut_toast, 0);
        }else {
            hintText.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.svg_stage_on,0);

        }
        // Tapping the stage button dismisses this row and may put the member on stage.
        view.findViewById(R.id.tv_stage_on).setOnClickListener(v->onRaiseHandClicked(view,member,v));

        //有上台条数限制规则
        if (raiseHandLayout.getChildCount() > 3){
            // The same four-row cap as praise, but the restarted first removal waits 3 s.
            raiseHandHandler.removeCallbacks(removeRaiseHandTask);
            raiseHandLayout.removeViewAt(0);
            raiseHandLayout.addView(view);
            raiseHandHandler.postDelayed(removeRaiseHandTask, 3000L);
        }else {
            raiseHandLayout.addView(view);
        }
        if (raiseHandLayout.getChildCount() == 1) {
        raiseHandHandler.removeCallbacks(removeRaiseHandTask);
        raiseHandHandler.postDelayed(removeRaiseHandTask, 3000L);
    }
    }


    private final Runnable removeInOutTask = new Runnable() {
        @Override
        public void run() {
            if (inOutLayout.getChildCount() > 0) {
                inOutLayout.removeViewAt(0);
            }
        }
    };

    /**
     * Removes the oldest raise-hand row and reposts on the layout's own queue every 2 s until it
     * is empty, so after the first 3 s rows leave one every 2 s.
     */
    private final Runnable removeRaiseHandTask = new Runnable() {
        @Override
        public void run() {
            if (raiseHandLayout.getChildCount() > 0) {
                raiseHandLayout.removeViewAt(0);
                raiseHandLayout.postDelayed(this, 2000L);
            }
        }
    };

    /**
     * Removes the tapped row first; members with isStateBit32 set are not sent on stage.
     */
    private void onRaiseHandClicked(View view,CourseMember member,View v){
        raiseHandLayout.removeView(view);
        if (member.isStateBit32()) return;
        RtcMemberController.setMemberOnStage(member.getUid(),true);
    }

    public void setPraiseMargin(int rightMargin, int bottomMargin) {
        // The cast requires praiseLayout to carry FrameLayout params, or it throws.
        LayoutParams layoutParams = (LayoutParams) praiseLayout.getLayoutParams();
        layoutParams.rightMargin = rightMargin;
        layoutParams.bottomMargin = bottomMargin;
        praiseLayout.setLayoutParams(layoutParams);
    }

    public void setCourseCountdownLayout(int rightMargin) {
        LayoutParams layoutParams = (LayoutParams) countdownLayout.getLayoutParams();
        layoutParams.rightMargin = rightMargin;
        countdownLayout.setLayoutParams(layoutParams);
    }

}
