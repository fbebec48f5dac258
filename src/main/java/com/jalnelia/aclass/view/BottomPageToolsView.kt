/*
 * Builds the bottom page toolbar for a course page: previous/next paging, a page-sync toggle, a
 * page counter and a collapse handle. Every live toolbar is registered in a shared companion list,
 * so showing or hiding one shows or hides them all, and the collapse state (autoShow) is shared
 * too. Paging clicks first send the new page to the course session, then move the local page
 * through navigateToPage. After each show or touch, the shared hostContainer is dimmed three
 * seconds later. release() must be called to drop the member observer and the list entry.
 */
package com.jalnelia.aclass.view

import android.graphics.Rect
import android.graphics.RectF
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.base.getCourseSession
import com.common.entity.protomsg.CwPageStateMsg
import com.luck.picture.lib.R
import com.velnovio.data_module.enitiy.CourseMember
import com.velnovio.framework.ktx.setOnSingleClickListener
import com.lanrivex.res.databinding.CourseToolsBinding
import com.jalnelia.aclass.CourseSession
import com.valnevik.view.media.getViewLifecycle
import com.drariza.checkPermits
import com.drariza.teacherSetCoursePage
import com.drariza.teacherSwitchCourseSync

class BottomPageToolsView(val coursePageView: CoursePageView) : ConstraintLayout(coursePageView.context) {
    companion object {
        /**
         * Shared by every instance; its alpha is dimmed by hideRunnable and restored by show, hide
         * and touches.
         */
        var hostContainer: ViewGroup? = null
        /**
         * Shared collapse state: true keeps toolbars expanded and allows auto-dimming, false keeps
         * them collapsed. It starts from whether the user is a teacher.
         */
        var autoShow = CourseSession.isTeacher()
        /**
         * Filled by init and emptied only by release, so a toolbar that is never released stays
         * here and still reacts to showAll and hideAll.
         */
        val instances: MutableList<BottomPageToolsView> = ArrayList()
        /**
         * Read only in init, so it must be set before a toolbar is built for the left-aligned
         * layout to apply.
         */
        var compact = false
        fun showAll (){
            //批量显示所有
            instances.forEach {
                it.show()
            }
        }
       fun hideAll (){
            //批量隐藏所有
            instances.forEach {
                it.hide()
            }
        }
    }


    /**
     * Reacts only to the current user's member entry. The page buttons are re-evaluated from the
     * stored page values, and the toolbar is expanded when state bit 16 is set.
     */
    var observer: (CourseMember) -> Unit = {
        if (it.uid == CourseSession.getMyUid()) {
            updatePageIndex(currentPage, maxPage)
            if (it.isStateBit16) {
                show()
            }

        }
    }

    var mBinding: CourseToolsBinding

    var currentPage = 0
    var maxPage = 0

    private fun resetContainerAlpha() {
        hostContainer?.alpha = 1f
        hostContainer?.invalidate()
    }
    fun applyVisibility(visible: Boolean) {
        if (visible) showAll() else hideAll()
    }

    /**
     * Collapses instead when checkPermits fails. If the toolbar is already expanded, only the
     * handle is hidden, so the dim timer is not restarted.
     */
    fun show (){
        //检查权限
        if (!CourseSession.getInstance().checkPermits()) {
            hide()
            return
        }
        if (mBinding?.container?.visibility == View.VISIBLE) {
            mBinding?.containerHide?.visibility = View.GONE
            return
        }
        mBinding?.containerHide?.visibility = View.GONE
        mBinding?.container?.visibility = View.VISIBLE
        resetContainerAlpha()
        scheduleAutoHide()
    }
    
    /**
     * Puts the alpha back to full so a collapsed toolbar is not left dimmed.
     */
    fun hide() {
        mBinding?.containerHide?.visibility = View.VISIBLE
        mBinding?.container?.visibility = View.GONE
        hostContainer?.alpha = 1f
        removeCallbacks(hideRunnable)
    }

    fun updateSyncState(state: CwPageStateMsg) {
        // Sync type 0 marks the sync toggle as selected; any other type clears it.
        mBinding.pageSync.isSelected = (state.cw_sync_type==0)
    }
    init {
        instances.add(this)
        mBinding =
            DataBindingUtil.inflate(
                LayoutInflater.from(context),
                R.layout.layout_course_page_tools,
                this,
                true
            )
 
        // Flips the toggle first and then sends its new state, so the session receives the state
        // after the click. The label below does the same.
        mBinding.pageSync.setOnSingleClickListener {
            mBinding.pageSync.isSelected = mBinding.pageSync.isSelected.not()
            CourseSession.getInstance()
                ?.let { it1 ->
                    it1.teacherSwitchCourseSync(
                        coursePageView.pageMeta!!.cw_id,
                        mBinding.pageSync.isSelected
                    )
                }

        }
        mBinding.pageSyncLabel.setOnSingleClickListener {
            mBinding.pageSync.isSelected = mBinding.pageSync.isSelected.not()
            CourseSession.getInstance()
                ?.let { it1 ->
                    it1.teacherSwitchCourseSync(
                        coursePageView.pageMeta!!.cw_id,
                        mBinding.pageSync.isSelected
                    )
                }

        }

        // Sends the page to the session and moves locally, but leaves currentPage unchanged. That
        // value only changes when updatePageIndex runs, so repeated clicks before then target the
        // same page.
        mBinding.pageNext.setOnSingleClickListener {
            if (currentPage + 1 <= maxPage) {
                CourseSession.getInstance()
                    ?.let { it1 ->
                        it1.teacherSetCoursePage(
                            coursePageView.pageMeta!!.cw_id,
                            currentPage + 1
                        )
                    }
                navigateToPage(currentPage + 1)
            }
        }
        // The context is cast to LifecycleOwner, so this view must be created from a
        // lifecycle-owning context or the cast throws.
        getCourseSession().memberLiveData()
            .observe(context as LifecycleOwner, observer)
        mBinding.pagePre.setOnSingleClickListener {
            if (currentPage - 1 >= 0) {
                CourseSession.getInstance()
                    ?.let { it1 ->
                        it1.teacherSetCoursePage(
                            coursePageView.pageMeta!!.cw_id,
                            currentPage - 1
                        )
                    }
                navigateToPage(currentPage - 1)
            }
        }
        mBinding.pagePptPlay.setOnClickListener {
        }
        mBinding.pageSync.isSelected = true

        // Consumes clicks on the toolbar so they do not fall through to the page beneath.
        mBinding.container.setOnClickListener {
            //拦截事件，不执行
        }

        // Only valid while the container's layout params are RelativeLayout params. The toolbar
        // moves from centred to a 24dp left margin.
        if (compact) {
            (mBinding.container.layoutParams as RelativeLayout.LayoutParams).removeRule(RelativeLayout.CENTER_HORIZONTAL)
            (mBinding.container.layoutParams as RelativeLayout.LayoutParams).leftMargin = resources.getDimension(R.dimen.dp_24).toInt()
        }
        //隐藏UI
        mBinding.pageIndexHide.setOnClickListener {
            // Changes the shared flag, so expanding one toolbar expands every registered one.
            autoShow = true
            applyVisibility(autoShow)
        }

        mBinding.hideButton.setOnClickListener {
            autoShow = false
            applyVisibility(autoShow)
        }
        // Applies the shared state to all instances, including the one just added.
        applyVisibility(autoShow)
    }

    /**
     * Dims rather than hides, and only while autoShow is on and the host's lifecycle is not
     * destroyed.
     */
    private val hideRunnable = Runnable {
        if (hostContainer?.getViewLifecycle()?.currentState != Lifecycle.State.DESTROYED) {
            if (autoShow) {
                hostContainer?.alpha = 0.16f
            }
        }
    }


    /**
     * Index is zero-based while total is a count: index 0 with total 5 shows "1/5", disables
     * previous and enables next. If the current user is not in the member map, the buttons keep
     * their old state.
     */
    fun updatePageIndex(index: Int, total: Int) {
        if (CourseSession.getInstance() == null) return
        currentPage = index
        maxPage = total
        mBinding.pageIndex.text = "${index + 1}/$total"

        mBinding.pageIndexHide.text = "${index + 1}/$total"


        getCourseSession().memberMap().get(CourseSession.getMyUid())?.also {
            if (it.isStateBit16 || it.isIdentity9()) {
                if (total == 1) {
                    mBinding.pagePre.isEnabled = false;
                    mBinding.pageNext.isEnabled = false
                } else if (index + 1 == 1) {
                    mBinding.pageNext.isEnabled = true
                    mBinding.pagePre.isEnabled = false
                } else if (index + 1 == total) {
                    mBinding.pageNext.isEnabled = false
                    mBinding.pagePre.isEnabled = true
                } else {
                    mBinding.pagePre.isEnabled = true
                    mBinding.pageNext.isEnabled = true
                }
            } else {
                // Users without state bit 16 or identity 9 get both buttons disabled and the
                // toolbar collapsed.
                mBinding.pagePre.isEnabled = false
                mBinding.pageNext.isEnabled = false
                hide()
            }
        }


    }


    /**
     * Always forwards the event. A touch on the hide button passes straight through and leaves the
     * timer alone. A touch inside the container's bounds restarts the dim timer, and on
     * ACTION_DOWN also restores full alpha.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        val backRect = Rect()
        mBinding.hideButton.getGlobalVisibleRect(backRect)

        val contentRect = RectF(
            mBinding.container.x,
            mBinding.container.y,
            mBinding!!.container.x + mBinding!!.container.width,
            mBinding.container.y + mBinding.container.height
        )

        if (backRect.contains(ev!!.x.toInt(), ev!!.y.toInt()) ) {
            return super.dispatchTouchEvent(ev)
        }

        if (contentRect.contains(ev!!.x ,ev!!.y)) {
            if (ev.actionMasked == MotionEvent.ACTION_DOWN && visibility == View.VISIBLE) {
                resetContainerAlpha()
            }
            scheduleAutoHide()
        }

        return super.dispatchTouchEvent(ev)
    }

    override fun setVisibility(visibility: Int) {
        // Replay mode forces GONE whatever visibility is requested.
        if (CourseSession.isReplayMode()) {
            super.setVisibility(View.GONE)
        } else super.setVisibility(visibility)


    }

    fun release() {
        getCourseSession().memberLiveData()
            .removeObserver(observer)
        instances.remove(this)
    }

    fun navigateToPage(index: Int) {
        // Chooses the controller call by courseware type; any other type does nothing. For type 1
        // the page becomes a seek value, so index 2 seeks to 2 × 90 × 120 = 21600.
        when (coursePageView.pageMeta?.cw_type) {
            1 -> {
                coursePageView.penController?.seekTo(index * 90 * 120)
            }
            2, 3 -> {
                coursePageView.penController?.goToPage(index, 0)
            }
            4, 7 -> {
                coursePageView.penController?.setCtrlPageIdx(index)

            }
        }
    }
    fun scheduleAutoHide() {
        // Clearing first leaves a single pending dim, so only the latest call's three-second delay
        // counts.
        hostContainer?.removeCallbacks(hideRunnable)
        hostContainer?.postDelayed(hideRunnable, 3000L)
    }

    fun hideSyncControls() {
         mBinding.pageSync.visibility = View.GONE
         mBinding.pageSyncLabel.visibility = View.GONE
         mBinding.pagePptPlay.visibility = View.GONE
    }

    fun showSyncControls() {
         // Toggle and label both follow isPageSyncEnabled, while the play button stays hidden
         // either way.
         mBinding.pageSync.visibility = if(getCourseSession().isPageSyncEnabled()) View.VISIBLE else View.GONE
         mBinding.pageSyncLabel.visibility = if(!getCourseSession().isPageSyncEnabled() )View.GONE else View.VISIBLE
        mBinding.pagePptPlay.visibility = View.GONE
    }
}
