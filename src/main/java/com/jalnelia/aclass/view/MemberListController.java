/*
 * Member panel that lists online members, shows the main teacher and a student count, and offers
 * whole-class actions. The constructor inflates the layout into this frame and shares its member
 * list with the adapter. Controls are set up only when a course is connected, and each button
 * hands its action to RtcMemberController. refreshMembers rebuilds the shared list from the
 * session's member map and then notifies the adapter.
 */
package com.jalnelia.aclass.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.base.CourseSessionProvider;
import com.jalnelia.aclass.utils.DebouncedClickListener;
import com.luck.picture.lib.R;
import com.velnovio.data_module.enitiy.CourseMember;
import com.velnovio.proxy.ServiceLocator;
import com.jalnelia.aclass.CourseSession;
import com.jalnelia.aclass.view.adapter.MemberListAdapter;
import com.jalnelia.rtc.RtcMemberController;

import java.util.LinkedList;
import java.util.Map;

public class MemberListController extends FrameLayout {

    private RecyclerView recyclerView;
    private com.chad.library.adapter.base.MultipleItemRvAdapter<CourseMember, com.chad.library.adapter.base.BaseViewHolder> adapter;
    private TextView mainTeacherView;
    private CheckBox shuffleCheckBox;
    private TextView studentCountView;
    /**
     * The same instance is handed to MemberListAdapter, so refreshMembers edits it in place and
     * only needs to notify the adapter.
     */
    private LinkedList<CourseMember> members = new LinkedList<>();


    public MemberListController(@NonNull Context context) {
        this(context, null);
    }

    public MemberListController(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MemberListController(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View view = LayoutInflater.from(context).inflate(R.layout.view_user_info_list_layout, this);
        recyclerView = view.findViewById(R.id.recycler_view);
        mainTeacherView = view.findViewById(R.id.main_teacher);
        studentCountView = view.findViewById(R.id.tv_student_count);
        shuffleCheckBox = view.findViewById(R.id.cb_shuffling);
        adapter = new MemberListAdapter(members);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        // With no connected course, no buttons get listeners and the views keep their layout
        // visibility. Stage control off hides both the shuffle box and the stage-change button.
        // Stage control on with rotation active shows both. Stage control on without rotation
        // shows only the stage-change button.
        if (CourseSession.getInstance().getConnectCourse() != null) {
            if (!CourseSessionProvider.getCourseSession().isStageControlEnabled()) {
                shuffleCheckBox.setVisibility(GONE);
                view.findViewById(R.id.iv_change_stage).setVisibility(GONE);
            } else if (CourseSessionProvider.getCourseSession().isRotationActive()) {
                shuffleCheckBox.setVisibility(VISIBLE);
                view.findViewById(R.id.iv_change_stage).setVisibility(VISIBLE);
            } else {
                shuffleCheckBox.setVisibility(GONE);
                view.findViewById(R.id.iv_change_stage).setVisibility(VISIBLE);
            }
            shuffleCheckBox.setOnClickListener(this::onShuffleClick);

            // The whole-class buttons use DebouncedClickListener, so their RtcMemberController
            // action runs from onSafeClick rather than from every raw click.
            view.findViewById(R.id.iv_close_all_mic).setOnClickListener(new DebouncedClickListener() {
                @Override
                protected void onSafeClick(View v) {
                    RtcMemberController.setClassroomAudio(false);
                }
            });
            view.findViewById(R.id.iv_open_all_mic).setOnClickListener(new DebouncedClickListener() {
                @Override
                protected void onSafeClick(View v) {
                    RtcMemberController.setClassroomAudio(true);
                }
            });
            view.findViewById(R.id.iv_resign_en_masse).setOnClickListener(new DebouncedClickListener() {
                @Override
                protected void onSafeClick(View v) {
                    RtcMemberController.clearAllMembers();
                }
            });
            view.findViewById(R.id.iv_change_stage).setOnClickListener(new DebouncedClickListener() {
                @Override
                protected void onSafeClick(View v) {
                    RtcMemberController.rotateMembers();
                }
            });
            view.findViewById(R.id.iv_stage_praise).setOnClickListener(new DebouncedClickListener() {
                @Override
                protected void onSafeClick(View v) {
                    RtcMemberController.sendPraiseToAll();
                }
            });
        }
    }

    /**
     * Null-checked, though the constructor always assigns the view; this sets the box from the
     * session without calling onShuffleClick.
     */
    public void setShuffleChecked(boolean isChecked) {
        if (shuffleCheckBox != null) {
            shuffleCheckBox.setChecked(isChecked);
        }
    }


    /**
     * Reads the checked state after the click, which the CheckBox has already toggled, so the
     * state sent is the new one.
     */
    private void onShuffleClick(View view) {
        RtcMemberController.setRotateStageEnabled(shuffleCheckBox.isChecked());
    }


    /**
     * The main teacher is skipped. Online identity12 members go to the front, in reverse of map
     * order, and online identity6 members go to the back; everyone else is left out.
     */
    public void refreshMembers() {
        members.clear();
        Map<Integer, CourseMember> membersMap = CourseSessionProvider.getCourseSession().memberMap();
        boolean groupChat = CourseSessionProvider.getCourseSession().isGroupMode();
        int uid = CourseSessionProvider.getCourseSession().getTeacherUid();
        CourseMember mainTeacher = membersMap.get(uid);
        // If the teacher is missing from the map, the previous teacher text stays.
        if (mainTeacher != null) {
            mainTeacherView.setText(getResources().getString(R.string.user_info_teacher, mainTeacher.getNickName()));
        }
        int handPoleCount = 0;
        for (Map.Entry<Integer, CourseMember> entry : membersMap.entrySet()) {
            CourseMember value = entry.getValue();
            if (value.getUid() == uid) {
                continue;
            }
            if (value.isIdentity12() && value.isOnline()) {
                members.addFirst(value);
                handPoleCount++;
            } else if (value.isIdentity6() && value.isOnline()) {
                members.add(value);
            }
        }
        adapter.notifyDataSetChanged();
        // The count leaves out front-placed identity12 entries. For example, three online
        // identity6 and one identity12 give four rows and a count of 3.
        studentCountView.setText(getResources().getString(R.string.user_info_count, members.size() - handPoleCount + ""));

        // 平时 先隐藏 ,只户用户连接到分组课时可见
        if (groupChat) {
            findViewById(R.id.group_name).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.group_name).setVisibility(View.GONE);

        }
    }
}
