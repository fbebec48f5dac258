/*
 * Binds one course member row as view type 0 with the item_user_info layout, and wires each
 * control to a RtcMemberController call keyed by the member's uid. convert first writes the name
 * and group field. It then calls bindStatus to set the toggles from the member's state bits, and
 * finally installs the click handlers. Each handler reads the item captured at bind time, so a
 * recycled row acts on its new member only after convert has run again for it.
 */
package com.jalnelia.aclass.view.holder;

import android.view.View;
import android.widget.ToggleButton;

import com.base.CourseSessionProvider;
import com.jalnelia.aclass.utils.DebouncedClickListener;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.luck.picture.lib.R;
import com.velnovio.data_module.enitiy.CourseMember;
import com.jalnelia.aclass.CourseSession;
import com.jalnelia.aclass.utils.ToastUtils;
import com.jalnelia.rtc.RtcMemberController;

public class UserInfoHolder extends BaseItemProvider<CourseMember, BaseViewHolder> {
    @Override
    public int layout() {
        return R.layout.item_user_info;
    }

    @Override
    public int viewType() {
        return 0;
    }

    @Override
    public void convert(BaseViewHolder helper, CourseMember item, int position) {
        helper.setText(R.id.user_name, item.getNickName());
        if (item.getHasGroupName()) {
            helper.getView(R.id.group_name).setVisibility(View.VISIBLE);
            helper.setText(R.id.group_name, item.getGroupName());
        } else if (CourseSessionProvider.getCourseSession().isGroupMode()) {
            // With no group name, a group course still shows the field, left empty.
            helper.getView(R.id.group_name).setVisibility(View.VISIBLE);
            helper.setText(R.id.group_name, "");
        } else {
            helper.getView(R.id.group_name).setVisibility(View.GONE);
        }
        //显示权限 判断身份
        bindStatus(helper, item);
        //上台
        helper.getView(R.id.user_stage).setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // isChecked is already the post-click state. On failure the toggle drops to
                // unchecked whichever way it was clicked: for example, checking an unchecked stage
                // toggle whose call fails leaves it unchecked.
                boolean success = RtcMemberController.setMemberInteractive(item.getUid(), ((ToggleButton) v).isChecked());
                if (!success) {
                    ((ToggleButton) v).setChecked(false);
                }
            }
        });
        //授权
        helper.getView(R.id.user_auth).setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                boolean success = RtcMemberController.setCameraEnabled(item.getUid(), ((ToggleButton) v).isChecked());
                if (!success) {
                    ((ToggleButton) v).setChecked(false);
                }
            }
        });
        //麦克风
        helper.getView(R.id.user_mic).setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // No result is read, so the mic toggle keeps the clicked state whether or not the
                // call succeeded.
                RtcMemberController.setMemberFlagged(item.getUid(), ((ToggleButton) v).isChecked());
            }
        });
        //大屏
        helper.getView(R.id.user_bigstage).setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // Only the teacher may change the big-screen state. For anyone else the toggle is
                // restored to its pre-click state and a toast is shown.
                if (!CourseSession.isTeacher()) {
                    //只有老师有上台权限,管理员不能上台
                    ((ToggleButton) v).setChecked(!((ToggleButton) v).isChecked());
                    ToastUtils.showToastText(mContext, mContext.getString(R.string.admin_not_speak));
                    return;
                }
                // setMemberOnStage returns the state to show: the new one when sent, the old one
                // when not.
                boolean success = RtcMemberController.setMemberOnStage(item.getUid(), ((ToggleButton) v).isChecked());
                ((ToggleButton) v).setChecked(success);
            }
        });
        //听课 允许发言
        helper.getView(R.id.user_chat).setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // As with the mic toggle, the clicked state is kept without checking the outcome.
                RtcMemberController.setSpeakerEnabled(item.getUid(), ((ToggleButton) v).isChecked());
            }
        });
        //点赞
        helper.getView(R.id.user_praise_img).setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // Sending praise does not change the count shown. The number changes only when
                // bindStatus runs again with a new praise count.
                RtcMemberController.sendPraise(item.getUid());
            }
        });
        // This is a plain lambda, unlike the other handlers, so it does not go through
        // DebouncedClickListener.
        helper.getView(R.id.user_kick_out).setOnClickListener(v -> {
            RtcMemberController.setMemberMicMuted(item.getUid());
        });
    }

    /**
     * Marks the toggle as selected as a side effect. AdminUserInfoHolder's handlers ignore clicks
     * on unselected toggles, so any toggle that must react there has to pass through this method
     * while binding.
     */
    protected ToggleButton findToggle(BaseViewHolder helper, int res) {
        ToggleButton btn = (ToggleButton) helper.getView(res);
        btn.setSelected(true);
        return btn;
    }

    /**
     * Runs on every bind and rewrites most views in both branches. The exception is a member for
     * whom isIdentity12 is true: the chat toggle is disabled without its checked state being set,
     * and the praise icon and text are left untouched.
     */
    protected void bindStatus(BaseViewHolder helper, CourseMember item) {
        //上台
        findToggle(helper, R.id.user_stage).setChecked(item.isStateBit2());
        //授权
        findToggle(helper, R.id.user_auth).setChecked(item.isStateBit16());
        //麦克风
        findToggle(helper, R.id.user_mic).setChecked(item.isStateBit1());
        //大屏
        findToggle(helper, R.id.user_bigstage).setChecked(item.isStateBit32());
        //听课
        if (!item.isIdentity12()) {
            findToggle(helper, R.id.user_chat).setChecked(item.isStateBit4());
            helper.getView(R.id.user_chat).setEnabled(true);
        } else {
            findToggle(helper, R.id.user_chat).setEnabled(false);
        }
        // Auth and mic are enabled only while isStateBit2 is set. For example, a member with that
        // bit clear has both greyed out even if isStateBit16 or isStateBit1 is true.
        if (!item.isStateBit2()) {
            helper.getView(R.id.user_auth).setEnabled(false);
            helper.getView(R.id.user_mic).setEnabled(false);
        } else {
            helper.getView(R.id.user_auth).setEnabled(true);
            helper.getView(R.id.user_mic).setEnabled(true);
        }

        //有点赞次数和没点赞次数两种
        if (!item.isIdentity12()) {
            // A positive count shows the number with the filled icon, so 3 shows "3". Zero or a
            // negative count shows "0" with the normal icon.
            if (item.getPraiseCount() > 0) {
                helper.getView(R.id.user_praise_img).setBackgroundResource(R.drawable.svg_classroom_icon_praise);
                helper.setText(R.id.user_praise_text, String.valueOf(item.getPraiseCount()));
            } else {
                helper.getView(R.id.user_praise_img).setBackgroundResource(R.drawable.svg_users_list_btn_praise_normal);
                helper.setText(R.id.user_praise_text, "0");
            }
        }
    }
}
