/*
 * Shows a full-screen dialog with one classroom member's profile (name, group, praise count, PK
 * team, avatar, role) and switches that send member-control requests through RtcMemberController.
 * A caller sets the member with updateMember before the dialog shows. refreshDataView fills the
 * views when the dialog is shown, and again on each updateMember while it stays visible. Switch
 * listeners flip the switch first and then call the controller, turning the switch back off when a
 * call returns false. showSafely sets DialogFragment's internal flags by reflection before adding
 * the fragment, and onDismiss stores the dismiss time in a field shared by all instances.
 */
package com.jalnelia.aclass.fragment

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import com.base.getCourseSession
import com.base.fragment.BaseDialogFragment
import com.base.proxy.CourseSession
import com.jalnelia.aclass.utils.DebouncedClickListener
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.jalnelia.aclass.view_model.CourseSessionViewModel
import com.jalnelia.rtc.RtcMemberController
import com.luck.picture.lib.R
import com.velnovio.data_module.enitiy.CourseMember
import com.velnovio.proxy.ServiceLocator
import com.lanrivex.res.databinding.CourseUserDialogBinding

class CourseUserDialogFragment : BaseDialogFragment() {

    /**
     * Set in onCreateView. Every listener and refreshDataView read it, so none of them may run
     * before the view is created.
     */
    private lateinit var binding: CourseUserDialogBinding
    private var viewModel: CourseSessionViewModel? = null
    /**
     * Null until updateMember is called. Listeners and refreshDataView dereference it with !!, so
     * a member must be supplied before the dialog is shown or tapped.
     */
    private var member: CourseMember? = null

    private fun bindClickListeners(view: View) {
        // Taps inside the panel are consumed here so they never reach the root view, whose
        // listener dismisses the dialog.
        binding.container.setOnClickListener(NoOpClickListener)
        binding.icon.setOnClickListener { dismiss() }
        binding.root.setOnClickListener { dismiss() }
        binding.tbStateStage.setOnClickListener(object : DebouncedClickListener() {
            override fun onSafeClick(v: View) {
                // The switch has already toggled when this runs. If the controller refuses, the
                // switch is forced to unchecked rather than restored. Turning it on and being
                // refused leaves it off, and turning it off and being refused also leaves it off.
                if (!RtcMemberController.setMemberInteractive(member!!.uid, binding.tbStateStage.isChecked)) {
                    binding.tbStateStage.isChecked = false
                }
            }
        })

        binding.tbStateMic.setOnClickListener(object : DebouncedClickListener() {
            override fun onSafeClick(v: View) {
                // The controller's result is not checked here, so the switch keeps whatever state
                // the tap gave it.
                RtcMemberController.setMemberFlagged(member!!.uid, binding.tbStateMic.isChecked)
            }
        })

        binding.tbStateAuthorize.setOnClickListener(object : DebouncedClickListener() {
            override fun onSafeClick(v: View) {
                // Uses the same refuse-then-uncheck pattern as the stage switch, but through
                // setCameraEnabled.
                if (!RtcMemberController.setCameraEnabled(member!!.uid, binding.tbStateAuthorize.isChecked)) {
                    binding.tbStateAuthorize.isChecked = false
                }
            }
        })

        binding.tbStateAuthorizePen.setOnClickListener(object : DebouncedClickListener() {
            override fun onSafeClick(v: View) {
                // Uses the same pattern again, through setMicEnabled.
                if (!RtcMemberController.setMicEnabled(member!!.uid, binding.tbStateAuthorizePen.isChecked)) {
                    binding.tbStateAuthorizePen.isChecked = false
                }
            }
        })

        // 上麦台赞
        binding.tvStagePraise.setOnClickListener(StagePraiseClickListener())
        // These classroom-wide actions do not use member, so a static nested class with no
        // reference to the fragment is enough.
        binding.tvChangeStage.setOnClickListener(ChangeStageClickListener())
        binding.tvCloseAllMic.setOnClickListener(CloseAllMicClickListener())
        binding.tvOpenAllMic.setOnClickListener(OpenAllMicClickListener())
        binding.tvBtnPraise.setOnClickListener(object :DebouncedClickListener() {
            override fun onSafeClick(v: View) {
                // Sends praise to the member shown in the dialog, unlike the stage-wide praise
                // above.
                RtcMemberController.sendPraise(member!!.uid)
            }
        })
    }

    /**
     * A single stateless instance is shared, because the listener holds no data.
     */
    private object NoOpClickListener : View.OnClickListener {
        override fun onClick(v: View) {} // 空实现，避免穿透到底层

    }

    private class CloseAllMicClickListener : DebouncedClickListener() {
        override fun onSafeClick(v: View) {
            RtcMemberController.setClassroomAudio(false)
        }
    }

    private class OpenAllMicClickListener : DebouncedClickListener() {
        override fun onSafeClick(v: View) {
            RtcMemberController.setClassroomAudio(true)
        }
    }

    private class StagePraiseClickListener : DebouncedClickListener() {
        override fun onSafeClick(v: View) {
            RtcMemberController.sendPraiseToAll()
        }
    }

    private class ChangeStageClickListener : DebouncedClickListener() {
        override fun onSafeClick(v: View) {
            RtcMemberController.rotateMembers()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        setupWindow()
        // attachToRoot is false because the dialog window attaches the returned root view itself.
        binding = DataBindingUtil.inflate(
            LayoutInflater.from(context),
            R.layout.course_user_dialog,
            container,
            false
        )
        // Outside taps cancel the dialog, and taps on the root view also dismiss it through
        // bindClickListeners.
        dialog?.setCanceledOnTouchOutside(true) //  外层view 统一处理
        // The ViewModel is scoped to this fragment, so its data lives as long as this dialog
        // instance does.
        viewModel =
            ViewModelProvider(this).get(CourseSessionViewModel::class.java)
        bindClickListeners(binding.root)
        // Filling the views waits until the dialog shows, so a member given to updateMember before
        // showing is drawn at that point.
        dialog?.setOnShowListener { refreshDataView() }
        return binding.root
    }

    private fun refreshDataView() {
        binding.tvName.text = member!!.nickName
        // An empty group name hides the label, and the text is still assigned below either way.
        if (member!!.groupName.isEmpty()) {
            binding.tvGroupName.visibility = View.GONE
        } else {
            binding.tvGroupName.visibility = View.VISIBLE
        }
        binding.tvGroupName.text = member!!.groupName
        binding.tvPraise.text = member!!.praiseCount.toString()

        // A pkGroup of 0 shows the red badge and 1 shows the blue one. Any other value hides the
        // badge but keeps its space in the layout.
        when (member!!.pkGroup) {
            0 -> {
                binding.ivPkTeam.visibility = View.VISIBLE
                binding.ivPkTeam.setImageResource(R.drawable.detail_pk_red)
            }
            1 -> {
                binding.ivPkTeam.visibility = View.VISIBLE
                binding.ivPkTeam.setImageResource(R.drawable.detail_pk_blue)
            }
            else -> binding.ivPkTeam.visibility = View.INVISIBLE
        }
        // The default head image serves as both placeholder and error image. The photo is
        // center-cropped and then circle-cropped, and the transformed result is what goes to disk
        // cache.
        val options = RequestOptions()
            .placeholder(R.drawable.detail_head_default)
            .error(R.drawable.detail_head_default)
            .transform(CenterCrop(), CircleCrop())
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
        // With no photo, the course member list is fetched. Name, nickname, photo and group are
        // copied from the entry whose uid matches, and then the avatar loads. It loads even when
        // no entry matched.
        if (member!!.photo.isEmpty()) {
            viewModel?.getCourseMemberList(getCourseSession().courseId(), member!!.uid) {
                onSuccess = { list ->
                    list?.memberList?.forEach { item ->
                        if (item.uid == member?.uid) {
                            member?.name = item.name
                            member?.nickName = item.nickName
                            member?.photo = item.photo
                            member?.groupName = item.groupName
                            member?.photo = item.photo
                        }
                    }
                    Glide.with(binding.iconLeft)
                        .load(member!!.photo)
                        .apply(options)
                        .into(binding.iconLeft)
                }
            }
        } else {
            Glide.with(binding.iconLeft)
                .load(member!!.photo)
                .apply(options)
                .into(binding.iconLeft)
        }
        // Setting isChecked in code does not fire the click listeners, so the views can be filled
        // without sending controller requests.
        binding.tbStateMic.isChecked = member!!.isStateBit1
        binding.tbStateAuthorize.isChecked = member!!.isStateBit16
        binding.tbStateAuthorizePen.isChecked = member!!.isStateBit64()
        binding.tbStateStage.isChecked = member!!.isStateBit2()
        // The identity checks run in order and only the first match applies. Views are only ever
        // hidden here and never shown again, so a reused dialog keeps rows hidden by an earlier
        // member.
        if (member!!.isIdentity9()) {
            binding.trAuthorize.visibility = View.GONE
            binding.trPraise.visibility = View.GONE
            binding.tvPraise.visibility = View.GONE
            binding.ivRole.setImageResource(R.drawable.svg_classroom_icon_teacher)
        } else if (member!!.isIdentity12) {
            binding.trPraise.visibility = View.GONE
            binding.tvPraise.visibility = View.GONE
            binding.trManageMic.visibility = View.GONE
            binding.trManageAllStage.visibility = View.GONE
            binding.ivRole.setImageResource(R.drawable.svg_classroom_icon_teaching_assistant)
        } else if (member!!.isIdentity6) {
            binding.trManageMic.visibility = View.GONE
            binding.ivRole.visibility = View.GONE
            binding.trManageAllStage.visibility = View.GONE
        }

        // 如果不是老师或者助教 需要禁用按钮
        val courseSession = ServiceLocator.getService(CourseSession::class.java)
        // Users who are neither teacher nor assistant see the whole switch panel dimmed and every
        // control disabled.
        if (!courseSession.isTeacher() && !courseSession.isAssistant) {
            binding.tbParent.alpha = 0.4F
            binding.tbStateStage.isEnabled = false
            binding.tbStateMic.isEnabled = false
            binding.tbStateAuthorize.isEnabled = false
            binding.tbStateAuthorizePen.isEnabled = false
            binding.tvCloseAllMic.isEnabled = false
            binding.tvOpenAllMic.isEnabled = false
            binding.tvChangeStage.isEnabled = false
            binding.tvStagePraise.isEnabled = false
            binding.tvBtnPraise.isEnabled = false
        } else if (courseSession.isTeacher() || courseSession.isAssistant) {
            // 成员上台后才允许操作其余开关
            if (!member!!.isStateBit2()) {
                // Enablement is worked out again only when the view refreshes. Putting a member on
                // stage therefore leaves these switches dimmed until the next updateMember call
                // while the dialog is showing.
                binding.tbStateMic.alpha = 0.4F
                binding.tbStateAuthorize.alpha = 0.4F
                binding.tbStateAuthorizePen.alpha = 0.4F
                binding.tbStateMic.isEnabled = false
                binding.tbStateAuthorize.isEnabled = false
                binding.tbStateAuthorizePen.isEnabled = false
            } else {
                binding.tbStateMic.alpha = 1F
                binding.tbStateAuthorize.alpha = 1F
                binding.tbStateAuthorizePen.alpha = 1F
                binding.tbStateMic.isEnabled = true
                binding.tbStateAuthorize.isEnabled = true
                binding.tbStateAuthorizePen.isEnabled = true
            }
        }
        // While a rotation is running, the change-stage button is disabled. Nothing in this method
        // enables it again.
        if (courseSession.isRotationActive()) {
            binding.tvChangeStage.alpha = 0.4F
            binding.tvChangeStage.isEnabled = false
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style is set in onCreate so it is in place before the dialog is created.
        setStyle(
            STYLE_NO_TITLE,
            R.style.YkDialogFullScreenNoBackground
        )
    }

    fun getMemberId(): Int {
        // Returns -1 when no member has been set.
        return member?.uid ?: -1
    }

    fun updateMember(member: CourseMember) {
        // Only the reference is stored. If the dialog is not showing, the show listener draws the
        // member later.
        this.member = member
        if (dialog?.isShowing == true) {
            refreshDataView()
        }
    }

    // 通过反射重置 DialogFragment 的显示状态标记，再手动提交事务
    fun showSafely(manager: FragmentManager, tag: String?) {
        // These two blocks set mDismissed to false and mShownByMe to true, as DialogFragment.show
        // does. Each field has its own try, so a failure on one still lets the other be set, and
        // failures are only printed.
        try {
            val field = DialogFragment::class.java.getDeclaredField("mDismissed")
            field.isAccessible = true
            field[this] = false
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }
        try {
            val field = DialogFragment::class.java.getDeclaredField("mShownByMe")
            field.isAccessible = true
            field[this] = true
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }
        // The fragment is added with a plain commit, so the transaction runs asynchronously.
        val transaction = manager.beginTransaction()
        transaction.add(this, tag)
        transaction.commit()
    }

    override fun onDismiss(dialog: DialogInterface) {
        // Every dismissal path records the time, including outside taps, root taps and the icon.
        dismissTimeMillis = System.currentTimeMillis()
        super.onDismiss(dialog)
    }

    companion object {
        /**
         * Shared by all instances and readable from anywhere, but only onDismiss writes it. It
         * stays 0 until the first dismissal.
         */
        var dismissTimeMillis: Long = 0
            private set
    }
}
