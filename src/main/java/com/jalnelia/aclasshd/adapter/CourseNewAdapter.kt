/*
 * Shows course categories as section headers, each followed by its courses, in one RecyclerView
 * list. rebuildPositions flattens the category list into items and mPositionMap: a one-element
 * array marks a header, and a two-element array holds the group and child indices. getItemViewType
 * reads that map to pick a layout, and the two bind methods fill header or course rows. The map is
 * rebuilt on onChanged while the adapter is attached, or when rebuildPositions is called directly.
 * Courseware clicks reach the caller through the callback set with setOnCoursewareClickListener.
 */
package com.jalnelia.aclasshd.adapter

import android.view.View
import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.base.utils.CommonUtils
import com.base.utils.DateUtils2
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import com.luck.picture.lib.R
import com.velnovio.data_module.enitiy.CourseInfo
import com.velnovio.data_module.enitiy.CourseList
import com.velnovio.data_module.global.UserLiveData
import com.velnovio.framework.ktx.setOnSingleClickListener
import com.velnovio.proxy.ServiceLocator
import com.lanrivex.res.databinding.ItemCellBinding
import com.lanrivex.res.databinding.UserProfileBinding
import com.jalnelia.aclasshd.adapter.base.BaseSectionedRecyclerAdapter

/**
 * 课程列表适配器
 *
 * 一级分类的header和二级内容的布局资源ID: R.layout.item_course_header | R.layout.item_course_content
 */
class CourseNewAdapter(private val listCategory: ArrayList<CourseList.Category>) :
    BaseSectionedRecyclerAdapter<CourseInfo, CourseList.Category, UserProfileBinding, ItemCellBinding>() {

    //自定义Group/Entry布局
    override val contentLayoutId: Int
        get() = R.layout.item_course_content

    override val headerLayoutId: Int
        get() = R.layout.item_course_header

    /**
     * Null until setOnCoursewareClickListener is called, so clicks before that do nothing because
     * of the safe invoke.
     */
    private var onCoursewareClick: ((CourseInfo, IntArray) -> Unit)? = null

    /**
     * 获取ViewType
     */
    override fun getItemViewType(position: Int): Int {
        // Positions with no map entry fall back to an empty array and are treated as headers.
        val indexArray = mPositionMap[position] ?: intArrayOf()
        return if (indexArray.size > 1) BaseSectionedRecyclerAdapter.contentViewType
        else BaseSectionedRecyclerAdapter.headerViewType
    }

    override fun bindChildView(mBinding: UserProfileBinding, data: CourseInfo, position: Int) {//数据源、索引

        val indexArray = mPositionMap[position]
        if (indexArray != null) {
            // The child index modulo deviceType() decides the top divider. With a deviceType of 2,
            // children 1 and 3 get an invisible divider and children 0 and 2 a visible one. Both
            // branches set visibility because row views are recycled.
            if (indexArray[1] % ServiceLocator.getResourceProvider().deviceType() == 1) {
                mBinding.dividerTop.visibility = View.INVISIBLE
            } else {
                mBinding.dividerTop.visibility = View.VISIBLE
            }
        }

        //开课中：选中状态并显示开课标记
        if (data.courseBaseInfo.status == 2 || data.courseBaseInfo.status == 1) {
            mBinding.root.isSelected = true
            mBinding.infoContainer.visibility = View.VISIBLE
            Glide.with(mBinding.badgeIcon).load(R.drawable.icon_course_start).into(mBinding.badgeIcon)
        } else {
            mBinding.root.isSelected = false
            mBinding.infoContainer.visibility = View.GONE
        }

        //课程详情
        mBinding.timeText.text = data.courseBaseInfo.courseName
        // courseTime is multiplied by 1000 before DateUtils2.format, so a courseTime of 5 is
        // passed as 5000.
        mBinding.nameText.text = DateUtils2.format((data.courseBaseInfo.courseTime) * 1000L)
        val time = (data.courseBaseInfo.duration / 60).toString()
        mBinding.titleText.text = String.format(mBinding.root.context.getString(R.string.course_time), time)
        mBinding.descText.text = data.courseBaseInfo.teacherName
        var requestOptions = RequestOptions()
        // The default head image shows while loading and on failure. The image is center-cropped
        // and then circle-cropped, in that order, and the disk cache keeps the transformed result.
        requestOptions = requestOptions.placeholder(R.drawable.head_default).error(R.drawable.head_default).
        transform(CenterCrop(), CircleCrop()).
        diskCacheStrategy(DiskCacheStrategy.RESOURCE)
        Glide.with(mBinding.avatarImage).load(data.courseBaseInfo.teacherAvatar).apply(requestOptions).into(mBinding.avatarImage)

        //课件布局
        if (UserLiveData.getInstance().value?.uid == data.courseBaseInfo.teacherId) {
            // This branch runs only when the current user's uid equals teacherId. An empty
            // fileName shows the add prompt; otherwise the row shows the file-type icon and the
            // file name with a right arrow.
            if (data.courseWareInfo.fileName.isEmpty()) {
                mBinding.iconImage.visibility = View.GONE
                mBinding.countText.text = mBinding.root.context.getString(R.string.add_courseware)
                mBinding.countText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_courseware_add_state, 0, 0, 0)
            } else {
                mBinding.iconImage.visibility = View.VISIBLE
                mBinding.iconImage.setBackgroundResource(CommonUtils.iconResIdForExtension(data.courseWareInfo.fileType))
                mBinding.countText.text = data.courseWareInfo.fileName
                mBinding.countText.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    R.drawable.icon_left_arrow_state,
                    0
                )
            }

            // The map entry is looked up at click time, and an empty array is passed if that
            // position is no longer mapped.
            mBinding.countText.setOnSingleClickListener {
                onCoursewareClick?.invoke(data, mPositionMap[position] ?: intArrayOf())
            }

        } else {
            if (data.courseWareInfo.fileName.isEmpty()) {
                mBinding.iconImage.visibility = View.GONE
                mBinding.countText.text = mBinding.root.context.getString(R.string.not_add_courseware)
                mBinding.countText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            } else {
                mBinding.iconImage.visibility = View.VISIBLE
                mBinding.iconImage.setBackgroundResource(CommonUtils.iconResIdForExtension(data.courseWareInfo.fileType))
                mBinding.countText.text = data.courseWareInfo.fileName
                mBinding.countText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            }
            // An empty listener replaces any listener left from an earlier binding of this
            // recycled view, so a non-teacher row never fires the courseware callback.
            mBinding.countText.setOnSingleClickListener {}
        }

        //邀请码
        if (data.courseBaseInfo.courseInvitationCode.isEmpty()) {
            mBinding.subtitleText.visibility = View.GONE
        } else {
            mBinding.subtitleText.visibility = View.VISIBLE
            mBinding.subtitleText.text = data.courseBaseInfo.courseInvitationCode
        }
    }

    /*
    * 一级分类的header
    * */
    override fun bindParentView(mBinding: ItemCellBinding, data: CourseList.Category, position: Int) {
        val constraintSet = ConstraintSet().apply {
            this.clone(mBinding.rootLayout)
        }
        // Position 0 is the first row of the whole list. There the line's top is tied to the
        // header icon's top; every other header ties it to the parent's top. Both cases are set
        // because header views are recycled.
        if (position == 0) {
            constraintSet.connect(
                R.id.view_course_line,
                ConstraintSet.TOP,
                R.id.iv_course_header,
                ConstraintSet.TOP
            )
        } else {
            constraintSet.connect(
                R.id.view_course_line,
                ConstraintSet.TOP,
                ConstraintSet.PARENT_ID,
                ConstraintSet.TOP
            )
        }
        constraintSet.applyTo(mBinding.rootLayout)
        mBinding.tvDay.text = data.displayName
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // Registering the observer here lets notifyDataSetChanged rebuild the maps while attached.
        // Unregistering on detach is needed because registering the same observer twice on a
        // reattach would throw.
        registerAdapterDataObserver(dataObserver)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        unregisterAdapterDataObserver(dataObserver)
    }

    fun setOnCoursewareClickListener(onCoursewareClick: (CourseInfo, IntArray) -> Unit) {
        this.onCoursewareClick = onCoursewareClick
    }

    /**
     * Rebuild position maps.
     */
    fun rebuildPositions() {
        // Both collections are cleared first, so no entries survive from an earlier category list.
        items.clear()
        mPositionMap.clear()
        var groupPosition = 0
        var totalPosition = 0
        // For example, category A with two courses and category B with none give 0→[0], 1→[0,0],
        // 2→[0,1] and 3→[1]. items then holds A, its two courses, and B. An empty category still
        // gets a header row, and an empty list leaves both collections empty.
        while (groupPosition < listCategory.size) {

            //GroupPositionIndex
            mPositionMap[totalPosition] = intArrayOf(groupPosition)
            items.add(listCategory[groupPosition])
            totalPosition++

            //ChildPositionIndex
            var childPosition = 0
            while (childPosition < listCategory[groupPosition].courseList.size) {
                mPositionMap[totalPosition] = intArrayOf(groupPosition, childPosition)
                items.add(listCategory[groupPosition].courseList[childPosition])
                totalPosition++
                childPosition++
            }
            groupPosition++
        }
    }

    /**
     * Only onChanged is overridden, so range notifications such as notifyItemInserted leave the
     * maps unchanged.
     */
    private val dataObserver = object : RecyclerView.AdapterDataObserver() {
        override fun onChanged() {
            rebuildPositions()
            super.onChanged()
        }
    }
}
