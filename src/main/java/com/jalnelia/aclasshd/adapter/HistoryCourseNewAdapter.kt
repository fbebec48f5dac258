/*
 * Shows course history as a sectioned list: each category becomes a header row with its display
 * name, followed by one content row per course showing title, start time, rounded-up duration,
 * teacher avatar, and playback and report buttons. buildFlatItems flattens the categories into the
 * base class's items list and fills mPositionMap with index paths. getItemViewType uses those
 * paths to choose header or content rows. While attached to a RecyclerView, a data observer
 * rebuilds this flat list on every full data-set change, and button taps are passed to callbacks
 * set by the host.
 */
package com.jalnelia.aclasshd.adapter

import android.text.TextUtils
import android.view.View
import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.base.utils.DateUtils2
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import com.jalnelia.aclasshd.adapter.base.BaseSectionedRecyclerAdapter
import com.luck.picture.lib.R
import com.velnovio.data_module.enitiy.CourseInfo
import com.velnovio.data_module.enitiy.CourseList
import com.velnovio.framework.ktx.setOnSingleClickListener
import com.velnovio.proxy.ServiceLocator
import com.lanrivex.res.databinding.ItemCellBinding
import com.lanrivex.res.databinding.UserCardBinding
import kotlin.math.ceil

/**
 * The given list is kept by reference, so the caller edits it and calls notifyDataSetChanged to
 * refresh. Nothing is shown until buildFlatItems runs, either directly or through the observer.
 */
class HistoryCourseNewAdapter(listCategory: ArrayList<CourseList.Category>) :
    BaseSectionedRecyclerAdapter<CourseInfo, CourseList.Category, UserCardBinding, ItemCellBinding>() {

    override val headerLayoutId = R.layout.item_course_header
    override val contentLayoutId = R.layout.item_course_history_content

    private val categories: ArrayList<CourseList.Category> = listCategory
    /**
     * Runs buildFlatItems before passing the change on, so items and mPositionMap match categories
     * whenever notifyDataSetChanged is called. Only full changes are handled; item-range
     * notifications don't trigger a rebuild.
     */
    private val dataObserver: RecyclerView.AdapterDataObserver = object : RecyclerView.AdapterDataObserver() {
        override fun onChanged() {
            buildFlatItems()
            super.onChanged()
        }
    }

    /**
     * Rows whose index path has two entries (category, course) are content. One-entry paths and
     * positions missing from the map are headers. The override is required, because the base
     * class's default type would make every row a header.
     */
    override fun getItemViewType(position: Int): Int {
        val positions = mPositionMap[position] ?: intArrayOf()
        return if (positions.size > 1) {
            BaseSectionedRecyclerAdapter.contentViewType
        } else {
            BaseSectionedRecyclerAdapter.headerViewType
        }
    }

    override fun bindParentView(
        mBinding: ItemCellBinding,
        data: CourseList.Category,
        position: Int
    ) {
        // Rewires the top of view_course_line, where 3 is ConstraintSet.TOP and 0 is
        // ConstraintSet.PARENT_ID. The header at position 0 starts the line at the top of
        // iv_course_header, and every other header starts it at the top of the parent. Both
        // branches are needed because a recycled header may still carry the constraint set for
        // another position.
        val constraintSet = ConstraintSet()
        constraintSet.clone(mBinding.rootLayout)
        if (position==0){
            constraintSet.connect(R.id.view_course_line,3,R.id.iv_course_header,3)
        }else{
            constraintSet.connect(R.id.view_course_line,3,0,3)
        }
        constraintSet.applyTo(mBinding.rootLayout)
        mBinding.tvDay.text = data.displayName
    }

    override fun bindChildView(mBinding: UserCardBinding, data: CourseInfo, position: Int) {
        // positions[1] is the course's index within its category. The line is hidden when that
        // index modulo deviceType() is 1; for example, with a value of 2, courses at indices 1, 3
        // and 5 hide it. Without a map entry, visibility keeps whatever the recycled view had.
        val positions = mPositionMap[position]
        if (positions != null) {
            if (positions[1] % ServiceLocator.getResourceProvider().deviceType() == 1) {
                mBinding.viewCourseLine.visibility = View.INVISIBLE
            } else {
                mBinding.viewCourseLine.visibility = View.VISIBLE
            }
        }
        mBinding.tvCourseTitle.text = data.courseBaseInfo.courseName
        // courseTime is multiplied by 1000 before formatting, so it is treated as seconds and
        // passed on as milliseconds.
        mBinding.tvBeginTime.text = DateUtils2.format(data.courseBaseInfo.courseTime*1000L)
        // Duration is divided by 60 and rounded up, so 90 becomes 2, 120 stays 2, and 0 shows 0.
        var time = ceil(data.courseBaseInfo.duration / 60.0).toInt().toString()
        mBinding.tvCourseDuration.text = String.format(mBinding.root.context.getString(R.string.course_time),time)
        mBinding.tvTeacher.text = data.courseBaseInfo.teacherName
        // The avatar is centre-cropped and then cut to a circle, with head_default shown while
        // loading or on failure. RESOURCE caches the transformed image on disk rather than the
        // source.
        Glide.with(mBinding.avatarImage)
            .load(data.courseBaseInfo.teacherAvatar)
            .apply(
                RequestOptions().placeholder(R.drawable.head_default)
                    .error(R.drawable.head_default)
                    .transform(
                        CenterCrop(),
                        CircleCrop()
                    )
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
            )
            .into(mBinding.avatarImage)
        // replayStatus 1 with a recordUrl shows a selected playback label, and with an empty or
        // null url it shows the producing text unselected. Any other status shows the playback
        // label unselected.
        when (data.courseRecordInfo.replayStatus) {
            1 -> {
                if (TextUtils.isEmpty(data.courseRecordInfo.recordUrl)){
                    mBinding.tvPlayback.isSelected = false
                    mBinding.tvPlayback.text = mBinding.root.context.getText(R.string.str_producing)
                }else{
                    mBinding.tvPlayback.isSelected = true
                    mBinding.tvPlayback.text = mBinding.root.context.getText(R.string.playback)
                }
            }
            else -> {
                mBinding.tvPlayback.isSelected = false
                mBinding.tvPlayback.text = mBinding.root.context.getText(R.string.playback)
            }
        }
        // The report button is selected only when reportUrl is non-empty, but its click is
        // forwarded either way.
        mBinding.tvReport.isSelected = !TextUtils.isEmpty(data.courseBaseInfo.reportUrl)
        // The lambda looks up mPositionMap at tap time using the bind-time position and passes an
        // empty array if there is no entry. Nothing happens while no listener is set.
        mBinding.tvReport.setOnSingleClickListener {
            reportClickListener?.invoke(data, mPositionMap[position] ?: intArrayOf())
        }
        mBinding.tvPlayback.setOnSingleClickListener {
            playbackClickListener?.invoke(data, mPositionMap[position] ?: intArrayOf())
        }

    }

    /**
     * 报告按钮点击回调
     */
    private var reportClickListener: ((CourseInfo, IntArray) -> Unit)? = null

    /**
     * 回放按钮点击回调
     */
    private var playbackClickListener: ((CourseInfo, IntArray) -> Unit)? = null

    /**
     * Each setter replaces the previous callback. Bound rows read the field only when tapped, so a
     * new callback also reaches rows already on screen.
     */
    fun setOnPlaybackClickListener(onPlaybackClick: (CourseInfo, IntArray) -> Unit) {
        playbackClickListener = onPlaybackClick
    }

    fun setOnReportClickListener(onReportClick: (CourseInfo, IntArray) -> Unit) {
        reportClickListener = onReportClick
    }

    /**
     * The same observer object is registered here and removed on detach, so rebuilding on change
     * only happens while the adapter is attached.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        registerAdapterDataObserver(dataObserver)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        unregisterAdapterDataObserver(dataObserver)
    }

    /**
     * 加载item项
     */

    fun buildFlatItems() {
        // Only keys 0 through the new size minus one are written: headers store [categoryIndex]
        // and courses store [categoryIndex, courseIndex]. For example, a category with two courses
        // followed by one with a single course maps positions 0 to 4 to [0], [0,0], [0,1], [1],
        // [1,0].
        items.clear()
        var count = 0
        categories.forEachIndexed { index, course ->
            mPositionMap[count] = intArrayOf(index)
            items.add(course)
            count++
            course.courseList.forEachIndexed { index2, item1 ->
                mPositionMap[count] = intArrayOf(index, index2)
                items.add(item1)
                count++
            }

        }
    }
}
