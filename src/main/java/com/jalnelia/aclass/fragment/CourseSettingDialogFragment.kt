/*
 * Shows a full-screen dialog with the current course's name, invitation code, online member count,
 * elapsed time and network signal, plus actions to copy the course details, finish the course or
 * exit it. onCreateView inflates the binding, then setupViews reads the course from CourseSession,
 * fills the views, registers two forever-observers and starts a one-second Timer. dismiss and
 * onDestroyView both detach those observers and cancel the timer. Feature toggles from the config
 * listener decide which sections are visible.
 */
package com.jalnelia.aclass.fragment

import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import com.base.getCourseSession
import com.base.fragment.BaseDialogFragment
import com.base.utils.StringUtils
import com.base.utils.ThemeApplier
import com.base.view.MessageDialog
import com.base.whiteboard.ConfigDataListener
import com.jalnelia.aclass.CourseSession
import com.jalnelia.aclass.utils.ToastUtils
import com.luck.picture.lib.R
import com.velnovio.data_module.config.BaseConfig
import com.velnovio.data_module.config.FeatureToggles
import com.velnovio.data_module.enitiy.CourseInfo
import com.velnovio.data_module.enitiy.CourseMember
import com.velnovio.data_module.enitiy.DialogPushData
import com.velnovio.data_module.repository.CourseSessionRepository
import com.velnovio.event.EventBusUtils
import com.velnovio.framework.executors.runInMain
import com.lanrivex.res.databinding.CourseSettingDialogBinding
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone
import java.util.Timer
import java.util.TimerTask

class CourseSettingDialogFragment : BaseDialogFragment() {

    /**
     * Icon levels for updateNetSignal. signalLevel starts at 0, which matches none of them, so the
     * first update always sets an icon.
     */
    private val signalGood = 1
    private val signalGeneral = 2
    private val signalPoor = 3
    private lateinit var courseInfo: CourseInfo.CourseBaseInfo
    private val repository = CourseSessionRepository()
    /**
     * Created with the fragment and stopped by cancel in dismiss or onDestroyView.
     */
    private val timer = Timer()
    private lateinit var binding : CourseSettingDialogBinding
    /**
     * Formats elapsed seconds as a duration. setupViews sets it to GMT+0 so no local offset is
     * added, for example 3725 seconds gives "01:02:05".
     */
    private val dateFormat = SimpleDateFormat("HH:mm:ss")

    /**
     * Last level applied, so the icon is only reset when the level changes.
     */
    private var signalLevel = 0
    private var courseId : String? = null

    private var dialog: MessageDialog? = null

    private fun showFinishDialog() {
        if (dialog != null) {
            dialog!!.dismiss()
        }
        val confirmDialog = dialog ?: MessageDialog(activity, R.style.CommonDialog)
        confirmDialog.setTitleText(getString(R.string.course_setting_finish_confirm_1))
        confirmDialog.setConfirmText(getString(R.string.course_finish))
        confirmDialog.setCancelListener(Dismiss(confirmDialog))
        // The first confirm click asks once more; only the second one finishes the course.
        confirmDialog.setConfirmListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val text = (v as Button).text
                // The step is detected from the button's current label, so course_finish and
                // course_setting_confirm_finish must be different strings for the second step to
                // be reachable.
                if (text == getString(R.string.course_setting_confirm_finish)) {
                    finishCourse()
                    confirmDialog.dismiss()
                } else {
                    confirmDialog.setTitleText(getString(R.string.course_setting_finish_confirm_2))
                    confirmDialog.setConfirmText(getString(R.string.course_setting_confirm_finish))
                }
            }
        })
        confirmDialog.show()

    }

    /**
     * The data provider is told first, on the calling thread. The repository call runs in
     * GlobalScope, so it is not cancelled when this dialog closes, and it is skipped when courseId
     * is null.
     */
    private fun finishCourse() {
        CourseSession.getDataProvider().notifyFinishCourse()
        GlobalScope.launch {
            courseId?.let {
                repository.finishCourse(it)
            }
        }

    }

    private fun setupViews(view: View) {

        dateFormat.timeZone = TimeZone.getTimeZone("GMT+0")
        binding.icon.setOnClickListener {dismiss()}
        // Falls back to an empty CourseBaseInfo when no course is connected, so the lateinit
        // courseInfo is set before the timer first reads it.
        courseInfo = CourseSession.getInstance()?.connectCourse?.courseInfo?.courseBaseInfo ?: CourseInfo.CourseBaseInfo()
        courseId = courseInfo.courseId
        binding.courseName.text = courseInfo.courseName
        binding.courseName.setCompoundDrawablePadding(resources.getDimension(R.dimen.dp_4).toInt())
        StringUtils.applyDrawable(R.drawable.svg_set_btn_copy, binding.courseName, 1, 0, -3)

        if (!TextUtils.isEmpty(courseInfo.courseInvitationCode)) {
            binding.inviteCode.text = courseInfo.courseInvitationCode
            binding.inviteCodeContainer.visibility = View.VISIBLE
        } else {
            binding.inviteCodeContainer.visibility = View.GONE
        }
        // This raw map size is replaced right after by memberObserver's count of online members.
        val memberlist =  CourseSession.getInstance()?.memberMap?.size
        binding.courseMemberCount.text = memberlist.toString()

        binding.courseName.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                val clipboardManager = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
               // The copied text includes the invitation code only when one exists; otherwise it
               // holds just the course name.
               if (!TextUtils.isEmpty(courseInfo.courseInvitationCode)) {
                   clipboardManager.setText(getString(R.string.course_setting_course_name)+" :"+courseInfo.courseName+" \n "+getString(R.string.str_invite_code)+" :"+courseInfo.courseInvitationCode+" ")


                   }else clipboardManager.setText(getString(R.string.course_setting_course_name)+":"+courseInfo.courseName)
                ToastUtils.showToastTextWithOffset(
                    context, resources.getString(R.string.str_invite_code_copy_success),
                    Gravity.CENTER, 0
                )

            }
        })

        binding.layoutNetSignal.visibility = View.VISIBLE

        // Calls both observers directly so the signal and member views are filled before any
        // LiveData change arrives.
        signalObserver.onChanged(CourseSession.getInstance()?.signalLiveData?.value)
        memberObserver.onChanged(null)
        // observeForever is not tied to a lifecycle, so these observers stay attached until
        // dismiss() or onDestroyView removes them.
        CourseSession.getInstance()?.signalLiveData?.observeForever(signalObserver)
        CourseSession.getInstance()?.memberLiveData?.observeForever(memberObserver)

        binding.courseFinish.setOnClickListener {
            showFinishDialog()
        }
        binding.exitCourse.setOnClickListener(StopSessionClickListener)

        // Runs on the Timer's own thread every 1000 ms, starting at once. updateCourseTime posts
        // its view changes to the main thread.
        timer.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                updateCourseTime()
            }
        }, 0, 1000)
        // A tap outside the content dismisses the dialog. The container's no-op listener consumes
        // taps inside it, so they never reach the root.
        binding.root.setOnClickListener { dismiss() }
        binding.container.setOnClickListener(NoOpClickListener)
        CourseSession.getDataProvider().observeConfig(this, object : ConfigDataListener {
            override fun onConfigChanged(pxxUiConfig: BaseConfig) {
                applyUiConfig(pxxUiConfig.featureToggles)
            }
        })

        binding.exitCourse.setText(
            if (getCourseSession().isReplayMode()) resources.getText(
                R.string.course_exit_replay
            )
            else resources.getText(R.string.course_exit)
        )
    }


    /**
     * Poor when video delay is at least 80 or audio delay at least 300, general when video is at
     * least 20 or audio at least 150, otherwise good. For example, audio 200 and video 10 gives
     * general.
     */
    private fun updateNetSignal(audioDelay: Int, videoDelay: Int) {
        if (videoDelay >= 80 || audioDelay >= 300) {
            if (signalLevel != signalPoor) {
                signalLevel = signalPoor
                binding.avatarImage.setImageResource(R.drawable.icon_internet_poor)
            }
        } else if (videoDelay >= 20 || audioDelay >= 150) {
            if (signalLevel != signalGeneral) {
                signalLevel = signalGeneral
                binding.avatarImage.setImageResource(R.drawable.icon_internet_general)
            }
        } else {
            if (signalLevel != signalGood) {
                signalLevel = signalGood
                binding.avatarImage.setImageResource(R.drawable.icon_internet_good)
            }
        }
        // The second format argument is videoDelay divided by 10 with one decimal, so 35 is shown
        // as 3.5.
        val fLossRate = videoDelay.toFloat() / 10
        var msg = getString(R.string.net_signal)
        msg = String.format(msg, audioDelay, StringUtils.formatOneDecimal(fLossRate))
        binding.actionText.text = msg
        binding.actionText.visibility
    }

    /**
     * Expects audio delay at index 0 and video delay at index 1. A null array leaves the views
     * unchanged.
     */
    private val signalObserver = object : Observer<kotlin.Array<Int>> {
        override fun onChanged(integers: kotlin.Array<Int>?) {
            if (integers == null) return
            val audio = integers[0]
            val video = integers[1]
            updateNetSignal(audio, video)
        }
    }
    /**
     * Ignores the member passed in and recounts the whole member map, counting only members that
     * are both isIdentity6 and online.
     */
    private val memberObserver = object : Observer<CourseMember>{
        override fun onChanged(member: CourseMember?) {
            val members = getCourseSession().memberMap().values
            var membersize = 0
            members.forEach {
                if (it.isIdentity6 && it.isOnline) {
                    membersize ++
                }
            }

            binding.courseMemberCount.text =getString(R.string.course_setting_member_count_ren,membersize)

        }

    }

    /**
     * Elapsed time is 0 when courseRealTime is 0. It is measured from courseRealTime when that is
     * later than the scheduled courseTime. Otherwise it is 0 before courseTime and measured from
     * courseTime after it. For example, with courseTime 1000, courseRealTime 900 and now 1500, it
     * is 500 seconds.
     */
    private fun updateCourseTime() {
        val now = CourseSession.getServerTimeSeconds()
        val costTime = if (courseInfo.courseRealTime == 0L) 0L
        else if (courseInfo.courseRealTime > courseInfo.courseTime) now - courseInfo.courseRealTime
        else if (now < courseInfo.courseTime) 0L
        else now - courseInfo.courseTime
        runInMain {
            val date = Date(costTime * 1000)
            val format = dateFormat.format(date)
            // Under an hour, the hours part is cut off, so "00:08:20" becomes "08:20". From 3600
            // seconds on, the full HH:mm:ss is shown. HH is hour of day, so durations of 24 hours
            // or more wrap around.
            if (costTime >= 3600) {
                binding.courseLength.text = format
            } else {
                val calendar = format.substring(format.indexOf(":") + 1)
                binding.courseLength.text = calendar
            }
        }
    }


    /**
     * Besides the cleanup, it posts a DialogPushData event on the event bus so other listeners
     * learn the dialog closed.
     */
    override fun dismiss() {
        super.dismiss()
        CourseSession.getInstance()?.signalLiveData?.removeObserver(signalObserver)
        CourseSession.getInstance()?.memberLiveData?.removeObserver(memberObserver)
        timer.cancel()
        EventBusUtils.post(
            DialogPushData()
        )
    }

    /**
     * The view can be destroyed without dismiss being called, so the same cleanup is repeated
     * here. Removing an observer that is absent, or cancelling a Timer twice, has no effect.
     */
    override fun onDestroyView() {
        CourseSession.getInstance()?.signalLiveData?.removeObserver(signalObserver)
        CourseSession.getInstance()?.memberLiveData?.removeObserver(memberObserver)
        timer.cancel()
        super.onDestroyView()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(
            STYLE_NO_TITLE,
            R.style.YkDialogFullScreenNoBackground
        )
    }

    /**
     * Each section is tied to one toggle. divLine2 is hidden only when video, screen share and
     * voice are all disabled.
     */
    fun applyUiConfig(config: FeatureToggles) {
        ThemeApplier.setViewVisible(binding.courseLengthContainer, config.screenShareToggle.enabled)
        ThemeApplier.setViewVisible(binding.courseFinish, config.chatToggle.enabled)
        ThemeApplier.setViewVisible(binding.exitCourse, config.handRaiseToggle.enabled)
        ThemeApplier.setViewVisible(binding.layoutNetSignal, config.whiteboardToggle.enabled)
        if (!config.videoToggle.enabled && !config.screenShareToggle.enabled && !config.voiceToggle.enabled)
            binding.divLine2.visibility = View.GONE
        else binding.divLine2.visibility = View.VISIBLE
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        setupWindow()
        // binding must be assigned before setupViews, because every view setup step reads it.
        binding = DataBindingUtil.inflate(
            LayoutInflater.from(context),
            R.layout.course_setting_dialog, container, false
        )
        val rootView: View
        this.setCancelable(true)
        rootView = binding.root
        setupViews(rootView)
        return binding.root
    }

    /**
     * Closes the dialog it was built with; showFinishDialog uses it for the cancel button.
     */
    private class Dismiss(dialog: MessageDialog) : View.OnClickListener {
        private val dialog: MessageDialog = dialog
        override fun onClick(v: View) {
            dialog.dismiss()
        }
    }

    /**
     * Only notifies the data provider; it does not dismiss this dialog itself.
     */
    private object StopSessionClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            CourseSession.getDataProvider().notifyExitCourse()
        }
    }

    /**
     * Consumes taps on the content container so the root's dismiss listener does not fire.
     */
    private object NoOpClickListener : View.OnClickListener {
        override fun onClick(v: View) {}
    }
}
