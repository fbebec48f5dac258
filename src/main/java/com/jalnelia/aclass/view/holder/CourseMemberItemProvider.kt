/*
 * Binds one course member row: group name, names, online state, time in course, device, network
 * and version, plus a call button for offline members. The call button re-checks the live session
 * member map. If the member has come online, it updates the row in place. Otherwise it asks for
 * confirmation and sends a voice notice through the host's CourseSessionViewModel. mContext is
 * cast to LifecycleOwner and ViewModelStoreOwner, so the host must implement both.
 */
package com.jalnelia.aclass.view.holder

import android.text.TextUtils
import android.view.View
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.base.getCourseSession
import com.base.utils.DateUtils2
import com.base.view.MessageDialog
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.jalnelia.aclass.view.CustomImageTextView
import com.jalnelia.aclass.view_model.CourseSessionViewModel
import com.jalnelia.rtc.NetTypeNames
import com.luck.picture.lib.R
import com.velnovio.data_module.enitiy.CourseMember
import com.velnovio.data_module.global.PlatformNames
import com.velnovio.framework.ktx.toast

class CourseMemberItemProvider : BaseItemProvider<CourseMember, BaseViewHolder>() {
    /**
     * Matches the 0 that CourseMemberListView's adapter returns for every item.
     */
    override fun viewType(): Int {
        return 0
    }

    override fun layout(): Int {
        return R.layout.item_course_member_info
    }

    override fun convert(helper: BaseViewHolder, member: CourseMember?, position: Int) {
        // The group name view stays visible, and empty, in group mode even for members with no
        // group name, which keeps rows aligned.
        if (member != null && member.hasGroupName) {
            helper.getView<View>(R.id.group_name).visibility = View.VISIBLE
            helper.setText(R.id.group_name, member.groupName)
        } else {
            val isGroupMode = getCourseSession().isGroupMode()
            if (isGroupMode) {
                helper.getView<View>(R.id.group_name).visibility = View.VISIBLE
                helper.setText(R.id.group_name, "")
            } else {
                helper.getView<View>(R.id.group_name).visibility = View.GONE
            }
        }

        val userName = member?.name ?: ""
        helper.setText(R.id.user_name, userName)

        val nickName = member?.nickName ?: ""
        helper.setText(R.id.nike_name, nickName)

        // A null member is shown as offline.
        if (member?.isOnline == true) {
            helper.setText(R.id.user_state, mContext.getString(R.string.course_member_online))
            helper.getView<View>(R.id.user_state).isSelected = true
        } else {
            helper.setText(R.id.user_state, mContext.getString(R.string.course_member_offline))
            helper.getView<View>(R.id.user_state).isSelected = false
        }

        // Shown only for offline members whose notify flag is off. A member who is online, or
        // whose flag is set, hides the button.
        if (member?.isNotifyOff() == true && !member.isOnline) {
            helper.setVisible(R.id.call_notice, true)
        } else {
            helper.setVisible(R.id.call_notice, false)
        }
        helper.setOnClickListener(R.id.call_notice, object : View.OnClickListener {
            override fun onClick(view: View?) {
                // The row's member may be stale, so the current entry is looked up by uid. Only an
                // online match short-circuits; a uid missing from the map goes on to the dialog.
                member?.let { courseMember ->
                    val temp = getCourseSession().memberMap()[courseMember.uid]
                    if (temp?.isOnline == true) {
                        val onlineStatus = courseMember.onlineStatus
                        val onlineStatus1 = temp.onlineStatus
                        this@CourseMemberItemProvider.toast(mContext, mContext.getString(R.string.stu_is_online))
                        helper.setVisible(R.id.call_notice, false)
                        helper.setText(R.id.user_state, mContext.getString(R.string.course_member_online))
                        helper.getView<View>(R.id.user_state).isSelected = true
                        return
                    }
                }
                // With a null member the dialog still shows, but confirming sends nothing.
                val text = mContext.getString(R.string.confirm_voice_notice, member?.nickName)
                var dialog: MessageDialog? = null
                dialog = MessageDialog.Builder(mContext, R.style.CommonDialog)
                    .setTitle(text)
                    .setConfirmListener(object : View.OnClickListener {
                        override fun onClick(p0: View?) {
                            dialog?.dismiss()
                            // Hides the button and sets notifyStatus 1 on the member before
                            // calling. That member is the same object the adapter holds.
                            helper.setVisible(R.id.call_notice, false)

                            member?.let {
                                member.notifyStatus = 1
                                callMember(it)
                            }
                        }
                    })
                    .setCancelListener(object : View.OnClickListener {
                        override fun onClick(p0: View?) {
                            dialog?.dismiss()
                        }
                    })
                    .build()
                dialog?.show()

                (mContext as LifecycleOwner).lifecycle.addObserver(object : DefaultLifecycleObserver {
                    override fun onDestroy(owner: LifecycleOwner) {
                        if (dialog?.isShowing == true) {
                            dialog?.dismiss()
                        }
                    }
                })
            }
        })

        helper.setText(
            R.id.course_duration,
            "${DateUtils2.toMinutes(member?.onCourseDuration ?: 0L)}${mContext.getString(R.string.str_minute)}"
        )

        val deviceInfo = member?.deviceInfo
        val clientType = deviceInfo?.clientType ?: 0
        val clientTypeStr = StringBuilder()

        // The text is platform/brand/model. The two separators alone make 2 characters, so a
        // length of 2 or less means all three parts came out empty, and the row shows nothing.
        clientTypeStr.append(PlatformNames.platformName(clientType)).append('/')
            .append(deviceInfo?.brand).append('/')
            .append(member?.deviceInfo?.model)

        val typeName =
            if (TextUtils.isEmpty(clientTypeStr.toString()) || clientTypeStr.length <= 2) {
                ""
            } else {
                clientTypeStr.toString()
            }
        (helper.getView(R.id.devices_type) as CustomImageTextView).setText(
            typeName
        )

        // A missing network type falls back to 0 before the name lookup.
        val netType = deviceInfo?.netType ?: 0
        val netTypeName = NetTypeNames.nameOf(netType)
        (helper.getView(R.id.tv_net_signal) as CustomImageTextView).setText(
            if (TextUtils.isEmpty(netTypeName)) "" else netTypeName
        )

        val ver = member?.deviceInfo?.ver ?: ""
        (helper.getView(R.id.version) as CustomImageTextView).setText(
            if (TextUtils.isEmpty(ver)) "" else ver
        )
    }

    /**
     * Requests the voice notice for the session's current course. CourseMemberListView observes
     * voiceNoticeLiveData on the same view model class for the outcome.
     */
    fun callMember(courseMember: CourseMember) {
        val viewModel =
            ViewModelProvider(mContext as ViewModelStoreOwner).get(CourseSessionViewModel::class.java)
        val courseId = getCourseSession().courseId()
        viewModel.voiceNotice(courseId, courseMember.uid)
    }

}
