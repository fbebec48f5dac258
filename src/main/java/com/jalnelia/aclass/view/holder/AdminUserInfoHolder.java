/*
 * Binds one member row in the admin version of the member list, using its own layout and view type
 * 1. It reuses bindStatus and findToggle from UserInfoHolder but does not call super.convert. As a
 * result, only the stage, auth, mic and big-screen toggles get click handlers here. bindStatus
 * marks each toggle it touches as selected through findToggle, and each handler here returns early
 * when its view is not selected, so the handlers act only on toggles that have been bound.
 */
package com.jalnelia.aclass.view.holder;

import android.view.View;
import android.widget.ToggleButton;

import com.base.CourseSessionProvider;
import com.jalnelia.aclass.utils.DebouncedClickListener;
import com.chad.library.adapter.base.BaseViewHolder;
import com.luck.picture.lib.R;
import com.velnovio.data_module.enitiy.CourseMember;
import com.jalnelia.aclass.CourseSession;
import com.jalnelia.aclass.utils.ToastUtils;
import com.jalnelia.rtc.RtcMemberController;

public class AdminUserInfoHolder extends UserInfoHolder {
    @Override
    public int layout() {
        return R.layout.item_admin_info;
    }

    @Override
    public int viewType() {
        // Must differ from UserInfoHolder's 0 so the adapter can tell the two row kinds apart.
        return 1;
    }

    @Override
    public void convert(BaseViewHolder helper, CourseMember item, int position) {
        helper.setText(R.id.user_name, item.getNickName());
        //显示权限 判断身份
        bindStatus(helper, item);
        // findToggle also marks the kick-out button as selected, but it stays disabled and gets no
        // click handler in this holder.
        findToggle(helper, R.id.user_kick_out).setEnabled(false);
        // The placeholder shows when the member has a group name or when the course is in group
        // mode, but no group name is written into this layout.
        if (item.getHasGroupName()) {
            helper.getView(R.id.group_place_holder).setVisibility(View.VISIBLE);
        } else if (CourseSessionProvider.getCourseSession().isGroupMode()) {
            helper.getView(R.id.group_place_holder).setVisibility(View.VISIBLE);
        } else {
            helper.getView(R.id.group_place_holder).setVisibility(View.GONE);
        }

        //上台
        helper.getView(R.id.user_stage).setOnClickListener(v -> {
            if (!v.isSelected()) {
                return;
            }
            // A ToggleButton flips its checked state before the listener runs, so isChecked is the
            // requested new state. A failed call sets the toggle to unchecked rather than back to
            // its old state.
            boolean success = RtcMemberController.setMemberInteractive(item.getUid(), ((ToggleButton) v).isChecked());
            if (!success) {
                ((ToggleButton) v).setChecked(false);
            }
        });
        //授权
        helper.getView(R.id.user_auth).setOnClickListener(v -> {
            if (!v.isSelected()) {
                return;
            }
            boolean success = RtcMemberController.setCameraEnabled(item.getUid(), ((ToggleButton) v).isChecked());
            if (!success) {
                ((ToggleButton) v).setChecked(false);
            }
        });
        //麦克风
        helper.getView(R.id.user_mic).setOnClickListener(v -> {
            if (!v.isSelected()) {
                return;
            }
            // The result is not read, so the toggle keeps whatever state the click gave it.
            RtcMemberController.setMemberFlagged(item.getUid(), ((ToggleButton) v).isChecked());
        });
        //大屏
        helper.getView(R.id.user_bigstage).setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // The teacher check comes before the selected check, so a non-teacher always gets
                // the flip undone and the toast, even on an unbound toggle.
                if (!CourseSession.isTeacher()) {
                    //只有老师有上台权限,管理员不能上台
                    ((ToggleButton) v).setChecked(!((ToggleButton) v).isChecked());
                    ToastUtils.showToastText(mContext, mContext.getString(R.string.admin_not_speak));
                    return;
                }
                if (!v.isSelected()) {
                    return;
                }
                // The toggle ends in the state setMemberOnStage returns, unlike the stage and auth
                // toggles, which change only on failure.
                boolean success = RtcMemberController.setMemberOnStage(item.getUid(), ((ToggleButton) v).isChecked());
                ((ToggleButton) v).setChecked(success);
            }
        });
    }
}
