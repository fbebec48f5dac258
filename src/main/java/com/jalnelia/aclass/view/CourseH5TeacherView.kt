/*
 * Drives an H5 courseware page from the teacher side. The previous, next and play buttons ask the
 * web page to move through a JavaScript call, and onStateSync later receives the slide and step
 * the page confirms. That callback compares the confirmed position with localOperatePpt (a local
 * button press) and pendingPptState (a state pushed in through gotoPptStep) to decide whether to
 * broadcast the new page state or only update the counters and the bottom toolbar. Media playback
 * reported by onMediaProgress is kept per slide in mediaMap and sent as control messages, while
 * pendingCtrlMsg lets the echo of an action this view dispatched itself be dropped instead of sent
 * again.
 */
package com.jalnelia.aclass.view

import android.content.Context
import android.text.TextUtils
import androidx.lifecycle.LifecycleOwner
import com.base.getCourseSession
import com.common.entity.protomsg.CwPPTCtrlMsg
import com.common.entity.protomsg.CwPageMetaMsg
import com.common.entity.protomsg.CwPageStateMsg
import com.common.entity.protomsg.ProtoMsgCodec
import com.google.gson.JsonObject
import com.velnovio.data_module.enitiy.CourseMember
import com.velnovio.framework.ktx.setOnSingleClickListener
import com.velnovio.proxy.ServiceLocator
import com.jalnelia.aclass.CourseSession
import com.valnevik.view.media.getCourseWarePageMeta
import com.drariza.rtc.pellemex.RecorderLog
import com.drariza.rtc.pellemex.WenbaPellemexSdk
import com.drariza.sendCoursePageStatus

class CourseH5TeacherView : CourseH5View {

    val TAG = CourseH5TeacherView::class.java.simpleName

    /**
     * Set by gotoPptStep and cleared when onStateSync confirms the same slide and step, so a state
     * applied from outside is not reported back.
     */
    private var pendingPptState: CwPageStateMsg.DetailPPT? = null
    private var pendingCtrlMsg: CwPPTCtrlMsg? = null
    /**
     * Set by localGotoPage before the JavaScript call; the matching onStateSync reports the new
     * page and clears it.
     */
    private var localOperatePpt: CwPageStateMsg.DetailPPT? = null

    /**
     * One-based slide number, changed only by updateProgress; the toolbar and getCurrPage use
     * mCurrentSlide - 1.
     */
    var mCurrentSlide: Int = 1
    var mCurrentStep: Int = 0
    /**
     * Latest media control message per element id, grouped by the slide that was current when
     * onMediaProgress recorded it.
     */
    var mediaMap = LinkedHashMap<Int, MutableMap<String, CwPPTCtrlMsg>>()

    constructor(
        context: Context,
        pageMeta: CwPageMetaMsg,
        url: String,
        courseStarted: Boolean,
        index: Int
    ) : super(
        context,
        pageMeta,
        url,
        courseStarted,
        index
    ) {
        initListeners()
    }

    constructor(context: Context, cwPageMetaMsg: CwPageMetaMsg, index: Int) : super(
        context,
        cwPageMetaMsg,
        index
    ) {
        initListeners()
    }

    constructor(
        context: Context,
        cwPageMetaMsg: CwPageMetaMsg,
        courseUrl: String,
        index: Int
    ) : super(
        context,
        cwPageMetaMsg,
        courseUrl,
        index
    ) {
        initListeners()
    }

    /**
     * Only changes to this user's own member entry matter; either flag being set makes the web
     * content operable.
     */
    private val observer: (CourseMember) -> Unit = { member ->
        if (member.uid == CourseSession.getMyUid()) {
            webHelper?.setOperable(member.isIdentity9() or member.isStateBit16)
        }
    }

    fun initListeners() {
        // Sets operability before any LiveData update arrives; a user missing from memberMap gets
        // a page that cannot be operated.
        val member = getCourseSession().memberMap()[CourseSession.getMyUid()]
        webHelper.setOperable(member != null && (member.isIdentity9() or member.isStateBit16))

        bottomPageToolsView.mBinding.pageNext.setOnSingleClickListener {
            // Next stops at totalSlides, so with 10 slides and mCurrentSlide at 10 the press does
            // nothing; every button move lands on step 0 of the target slide.
            if (mCurrentSlide + 1 <= totalSlides) {
                localGotoPage(0, mCurrentSlide + 1, true)
            }
        }

        bottomPageToolsView.mBinding.pagePre.setOnSingleClickListener {
            // Slides are 1-based here, so the previous button stops once mCurrentSlide equals
            // 1.
            if (mCurrentSlide - 1 >= 1) {
                localGotoPage(0, mCurrentSlide - 1, true)
            }
        }

        // The selected state doubles as the play/pause toggle and is flipped before it is read, so
        // the first press plays.
        bottomPageToolsView.mBinding.pagePptPlay.setOnClickListener {
            bottomPageToolsView.mBinding.pagePptPlay.isSelected =
                !bottomPageToolsView.mBinding.pagePptPlay.isSelected
            if (bottomPageToolsView.mBinding.pagePptPlay.isSelected) {
                playPresentation()
            } else {
                pausePresentation()
            }
        }

        // The cast requires the view's context to be a LifecycleOwner, otherwise it throws a
        // ClassCastException.
        getCourseSession().memberLiveData()
            .observe(context as LifecycleOwner, observer)
    }

    override fun getCurrentState(): Any? {
            return if (pageMeta.cw_type == 4) {
                CwPageStateMsg.DetailPPT().apply {
                    step = mCurrentStep
                    slide = mCurrentSlide
                    flag = 0
                }
            } else {
                super.getCurrentState()
            }
        }

    override fun getCurrPage(): Int {
        // Converts the one-based slide into a zero-based page, so slide 3 gives 2.
        return if (isPPtOrOther == 1) {
            mCurrentSlide - 1
        } else {
            super.getCurrPage()
        }
    }

    /**
     * Records the requested position before asking the page to move, so the later onStateSync
     * carrying the same slide and step is recognised as a local press and gets reported.
     */
    private fun localGotoPage(step: Int, slide: Int, bReport: Boolean) {
        localOperatePpt = CwPageStateMsg.DetailPPT()
        localOperatePpt?.step = step
        localOperatePpt?.slide = slide
        ServiceLocator.getLogger().logInfo(
            TAG,
            "localGotoPage localOperateDetailPPT : $localOperatePpt  slide: $slide step: $step " +
                    ""
        )
        RecorderLog.logInfo(
            "yttest",
            "gotoStepPage gotoStep m:$step  n:$slide mCurrentStep:$mCurrentStep mCurrentSlide:$mCurrentSlide"
        )
        webHelper?.loadUrl(
            "javascript:window.GotoStep($step,$slide,1)"
        )
    }

    override fun onCourseLoaded(slides: Int, extra1: Long, extra2: Int, extra3: Int) {
        super.onCourseLoaded(slides, extra1, extra2, extra3)
        post {
            bottomPageToolsView.updatePageIndex(mCurrentSlide - 1, slides)
        }
    }

    /**
     * This is the only place the counters change; the toolbar update is posted so it runs on the
     * UI thread.
     */
    private fun updateProgress(slide: Int, step: Int) {
        mCurrentSlide = slide
        mCurrentStep = step
        post {
            bottomPageToolsView.updatePageIndex(slide - 1, totalSlides)
            bottomPageToolsView.navigateToPage(slide - 1)
        }
    }

    override fun gotoPptStep(ppt: CwPageStateMsg.DetailPPT, bReport: Boolean) {
        pendingPptState = ppt
        super.gotoPptStep(ppt, bReport)
    }

    override fun onStateSync(slide: Int, step: Int, bReportProgress: Boolean) {
        super.onStateSync(slide, step, bReportProgress)
        ServiceLocator.getLogger().logInfo(
            TAG, "onPPtState  localOperateDetailPPT : $localOperatePpt  slide: $slide step: $step " +
                    "bReportProgress: $bReportProgress"
        )
        /**
         * 本地操作
         */
        if (localOperatePpt != null && localOperatePpt!!.step == step && localOperatePpt!!.slide == slide) {
            // A local press: elements are reported for mCurrentSlide before updateProgress changes
            // it, so media still marked playing on the slide being left is stopped. Going from
            // slide 3 to 4 stops slide 3 media, reports slide 4 step 0, then sets mCurrentSlide to
            // 4.
            reportElementsForStep(mCurrentSlide)
            reportPageState(slide,step)
            updateProgress(slide, step)
            localOperatePpt = null
            return
        }
        /**
         * 课件操作
          */
        if (pendingPptState != null && pendingPptState!!.step == step && pendingPptState!!.slide == slide) {
            // A state applied through gotoPptStep only moves the counters and toolbar; nothing is
            // broadcast.
            pendingPptState = null
            updateProgress(slide, step)
            return
        }
        /**
         * PPT/PdF 翻页
         */
        if (bReportProgress) {
            // Any other change is acted on only when bReportProgress is set; otherwise the
            // counters keep their old values.
            reportElementsForStep(mCurrentSlide)
            reportPageState(slide,step)
            updateProgress(slide, step)
        }
    }

    /**
     * 上报页面状态
     */
    private fun reportPageState(slide:Int,step: Int) {
        // Nothing is sent until the courseware is ready, and only when getCourseWarePageMeta finds
        // meta for this view.
        if (!CourseSession.isCourseWareReady()) {
            return
        }
        getCourseWarePageMeta(this@CourseH5TeacherView)?.let {
            buildPageState().apply {
                detailPPT.slide = slide
                detailPPT.step = step
            }.also {
                CourseSession.getInstance()?.sendCoursePageStatus(it, false)
            }
        }
    }

    /**
     * 上报页面元素
     */
    private fun reportElementsForStep(slide: Int) {
        // Only entries with flag 1 are switched to 2 and dispatched; going through
        // dispatchMediaAction lets the resulting onMediaProgress echo be recognised and not sent
        // twice.
        mediaMap[slide]?.values?.forEach { media ->
            if (media.flag == 1) {
                media.flag = 2
                dispatchMediaAction(
                    media.element_id,
                    media.flag,
                    media.value
                )
                // This return leaves the whole method, so when the user is not a teacher no
                // further elements on the slide are visited.
                if (!CourseSession.isTeacher()) {
                    return
                }
                getCourseWarePageMeta(this@CourseH5TeacherView)?.let { meta ->
                    val property = JsonObject()
                    ProtoMsgCodec.encodeTo(media, property)
                    WenbaPellemexSdk.getInstance().sendCtrlMessage(0, 0, property.toString().toByteArray(
                        Charsets.UTF_8
                    ))
                }
            }
        }
    }

    override fun dispatchMediaAction(element_id: String, flag: Int, valueInt: Int) {
        // Remembered so onMediaProgress can drop the matching callback, compared by element id,
        // whole-number value and flag.
        pendingCtrlMsg = CwPPTCtrlMsg().apply {
            this.flag = flag
            this.element_id = element_id
            this.value = valueInt
        }
        super.dispatchMediaAction(element_id, flag, valueInt)
    }

    override fun onMediaProgress(
        index: Int,
        element_id: String?,
        play: Boolean,
        currentTime: Double
    ) {
        super.onMediaProgress(index, element_id, play, currentTime)
        val ppt = CwPPTCtrlMsg()
        // An empty element id yields a flag 4 message that is not stored in mediaMap but can still
        // be sent.
        if (TextUtils.isEmpty(element_id)) {
            ppt.flag = 4
        } else {
            ppt.element_id = element_id
            // The time is truncated, so 12.9 becomes 12, the same value the pendingCtrlMsg
            // comparison uses.
            ppt.value = currentTime.toInt()
            ppt.cw_id = pageMeta.cw_id
            ppt.flag =
                if (play) 1 else 2
            mediaMap.getOrPut(mCurrentSlide) { mutableMapOf() }[ppt.element_id] = ppt
        }
        if (!CourseSession.isTeacher()) {
            return
        }
        //自己的数据
        if ((pendingCtrlMsg != null) && (pendingCtrlMsg!!.element_id == element_id) && (
                    pendingCtrlMsg!!.value == currentTime.toInt()) && (
                    pendingCtrlMsg!!.flag == if (play) 1 else 2)
        ) {
            // The echo of this view's own dispatched action is consumed once and not sent again.
            pendingCtrlMsg = null
            return
        }
        if (!CourseSession.isCourseWareReady()) {
            return
        }
        getCourseWarePageMeta(this@CourseH5TeacherView)?.let {
            val property = JsonObject()
            ProtoMsgCodec.encodeTo(ppt, property)
            WenbaPellemexSdk.getInstance()
                .sendCtrlMessage(0, 0, property.toString().toByteArray())
        }

    }

    override fun onRelease() {
        super.onRelease()
        // Unregisters the observer added in initListeners and drops the recorded media state.
        getCourseSession().memberLiveData().removeObserver(observer)
        mediaMap.clear()
    }
}
