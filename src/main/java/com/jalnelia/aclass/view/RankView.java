/*
 * Shows a draggable list of ranked course members, with an empty-state layout when there are none,
 * and fills in missing details from the course's praise data. Its context must be an
 * AppCompatActivity: the view shares that activity's CourseSessionViewModel and observes its
 * praise LiveData for the activity's lifetime. setRankList shows the members at once and may ask
 * the ViewModel for praise. A successful result comes back through observeResult and updatePraise,
 * which patch those same rows.
 */
package com.jalnelia.aclass.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.base.view.DragHelper;
import com.luck.picture.lib.R;
import com.velnovio.data_module.ResultBuilder;
import com.velnovio.data_module.ResultBuilderKt;
import com.velnovio.data_module.enitiy.CourseMember;
import com.velnovio.data_module.enitiy.PraiseData;
import com.jalnelia.aclass.CourseSession;
import com.jalnelia.aclass.adapter.CourseMemberAdapter;
import com.jalnelia.aclass.view_model.CourseSessionViewModel;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

public class RankView extends FrameLayout {

    private Context context;
    private Activity activity;
    private DragHelper gestureHelper;

    private RecyclerView rankList;
    private LinearLayout noPraiseLayout;

    private List<CourseMember> rankMembers = new ArrayList<>();
    private CourseMemberAdapter adapter;
    private CourseSessionViewModel sessionViewModel;

    public RankView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    @SuppressLint("WrongViewCast")
    private void initView(Context context) {
        this.context = context;
        gestureHelper = new DragHelper(this);

        // Clickable, so touches that DragHelper does not take are consumed here instead of passing
        // to views underneath.
        setClickable(true);
        View rootView = View.inflate(context, R.layout.view_rank, this);
        rankList = rootView.findViewById(R.id.rank_listview);
        noPraiseLayout = rootView.findViewById(R.id.rank_no_praise);

        // rankMembers is the list handed to the adapter; it is refilled in place, never
        // reassigned, and each change is followed by notifyDataSetChanged.
        adapter = new CourseMemberAdapter(rankMembers);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        rankList.setLayoutManager(manager);
        rankList.setAdapter(adapter);

        // A context that is not an AppCompatActivity throws here; because the ViewModel is scoped
        // to the activity, other views of the same activity see the same praise data.
        AppCompatActivity owner = (AppCompatActivity) context;
        sessionViewModel = new ViewModelProvider(owner).get(CourseSessionViewModel.class);
        ResultBuilderKt.observeState(sessionViewModel.getPraiseLiveData(), owner, builder -> observeResult(builder));
    }

    private Unit observeBuilder(ResultBuilder builder) {
        builder.setOnSuccess(data -> updatePraise((PraiseData) data));
        return null;
    }

    public Unit observeResult(ResultBuilder builder) {
        return observeBuilder(builder);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // DragHelper gets first claim on each event, and only unclaimed events reach FrameLayout's
        // handling.
        if (gestureHelper.handleTouch(event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setRankList(List<CourseMember> rankList) {
        // An empty list shows the no-praise layout and leaves no rows.
        if (rankList.size() > 0) {
            noPraiseLayout.setVisibility(GONE);
        } else {
            noPraiseLayout.setVisibility(VISIBLE);
        }
        rankMembers.clear();
        rankMembers.addAll(rankList);
        adapter.notifyDataSetChanged();
        // One member without a photo is enough to request praise for the whole course. The rows
        // shown now are refreshed again by applyPraiseData.
        for (CourseMember rankMember : rankMembers) {
            if (TextUtils.isEmpty(rankMember.getPhoto())) {
                // The course id comes from the session's connected course, so CourseSession must
                // have one by the time any member lacks a photo.
                sessionViewModel.getPraise(CourseSession.getInstance().getConnectCourse().getCourseInfo().getCourseBaseInfo().getCourseId());
                break;
            }
        }
    }

    private Unit applyPraiseData(PraiseData praiseData) {
        // Matches each row to praise entries by uid and copies the name, nickname, photo and group
        // name. Rows with no entry keep their values, and with duplicate uids the last entry wins.
        // The cost grows as rows times entries.
        for (CourseMember member : rankMembers) {
            for (PraiseData.Praise praise : praiseData.getPraiseList()) {
                if (member.getUid() == praise.getUid()) {
                    member.setName(praise.getName());
                    member.setNickName(praise.getNickName());
                    member.setPhoto(praise.getPhoto());
                    member.setGroupName(praise.getGroupName());
                }
            }
        }
        adapter.notifyDataSetChanged();
        return null;
    }

    public Unit updatePraise(PraiseData praiseData) {
        return applyPraiseData(praiseData);
    }
}
