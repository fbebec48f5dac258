/*
 * Dialog that lists the classroom's course pages so a user can switch to one, delete one or add
 * one. It shares CourseViewModel2 with its caller: categories holds the page views and courseCount
 * holds the selected cw_id, and the dialog both observes and writes them. The categories observer
 * rebuilds mData, the list the adapter shows. Tapping a row sets courseCount, and deleting a page
 * writes a filtered categories list. The add button opens the cloud file picker with the current
 * pages preselected.
 */
package com.jalnelia.aclass.fragment

import android.graphics.Rect
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.launcher.ARouter
import com.base.getCourseSession
import com.base.common.extensions.navigate
import com.base.fragment.BaseDialogFragment
import com.chad.library.adapter.base.BaseQuickAdapter
import com.common.entity.protomsg.CwPageMetaMsg
import com.luck.picture.lib.R
import com.velnovio.cloud.extensions.applyPageMeta
import com.velnovio.data_module.api.UserInfoProvider
import com.velnovio.data_module.enitiy.CloudDiverFile
import com.velnovio.data_module.utils.EventTool
import com.velnovio.proxy.AppConfig
import com.lanrivex.res.databinding.LayoutCourseSwitchBinding
import com.jalnelia.aclass.CourseSession
import com.jalnelia.aclass.adapter.CourseSwitchAdapter
import com.jalnelia.aclass.view.CoursePageView
import com.jalnelia.aclass.view_model.CourseViewModel2
import java.util.LinkedList

open class CourseSwitchFragment(val viewModel: CourseViewModel2) : BaseDialogFragment() {
    /** The form the system uses when it restores the dialog; the classroom then restarts from the startup screen. */
    constructor() : this(CourseViewModel2())

    /**
     * Real display size, filled once in initView from the activity's display; stays 0 if there is
     * no activity.
     */
    var screenWidth = 0
        private set
    var screenHeight = 0
        private set
    lateinit var binding: LayoutCourseSwitchBinding
    /**
     * Reused on every layout pass to receive the visible window frame.
     */
    private val visibleFrame = Rect()


    private val layoutId = R.layout.layout_course_switch

    /**
     * Backing list for CourseSwitchAdapter, rebuilt from categories on each change.
     */
    val mData: LinkedList<CwPageMetaMsg> = LinkedList()


    private fun initView(view: View) {
        binding.trailingImage.setOnClickListener { dismiss() }
        binding.rvList.layoutManager = LinearLayoutManager(context)
        val adapter = CourseSwitchAdapter(this, mData, viewModel)
        binding.rvList.adapter = adapter
        // Handles taps on the row container and the delete button; position indexes mData, the
        // list handed to the adapter.
        adapter.setOnItemChildClickListener(BaseQuickAdapter.OnItemChildClickListener { baseQuickAdapter, view1, position ->
            val dataItem = mData[position]
            when (view1.id) {
                R.id.course_container -> {

                    // Selecting a row publishes its cw_id as the chosen page and closes the
                    // dialog.
                    viewModel.courseCount.setValue(dataItem?.cw_id)
                    dismiss()
                }
                R.id.icon_delete_course -> {
                    val categories = viewModel.categories.value
                    if (categories != null) {
                        // Removes every page whose cw id matches the deleted one. setValue then
                        // reaches the categories observer below, which rebuilds mData.
                        val newList = categories.filter { t -> t.getCwId() != dataItem.cw_id }
                        viewModel.categories.setValue(newList)

                        getCourseSession().deleteCoursePage(dataItem.cw_id)

                        // Only teachers report the deletion, with their user id and the page's
                        // cw_ori_url.
                        if (CourseSession.isTeacher()) {
                            EventTool.obtain().reportEventWithMessage(
                                10021,
                                AppConfig.getConfig(UserInfoProvider::class.java).userInfo.uid,
                                dataItem.cw_ori_url
                            )
                        }
                        // With no pages left there is nothing to select, so the dialog closes
                        // without touching courseCount.
                        if (newList.isEmpty()) {
                            dismiss()
                            return@OnItemChildClickListener
                        }
                        // Selects the remaining page with the largest cw_zorder, and >= lets a
                        // later page win ties. Example: zorders 3, 7, 7 with cw_ids 5, 2, 9 pick
                        // 9. If every zorder is below 0, the selection stays 1.
                        var largeCWZOrder = 0
                        var newCourseCount = 1
                        newList.forEach {
                            if (it.getPageMeta().cw_zorder >= largeCWZOrder) {
                                largeCWZOrder = it.getPageMeta().cw_zorder
                                newCourseCount = it.getPageMeta().cw_id
                            }
                        }
                        viewModel.courseCount.setValue(newCourseCount)
                    }
                }
            }
        })
        binding.addCourse.setOnClickListener(View.OnClickListener {
            context?.run {
                ARouter.getInstance().navigate(
                    this,
                    "/cloud/CLOUD_SELECT_FILE",
                    Bundle().apply {
                        // The picker receives the root cloud directory and the current pages as
                        // preselected files, and opens full screen.
                        putSerializable(
                            "cloud_file_dir",
                            CloudDiverFile.newRootDir()
                        )
                        putSerializable(
                            "select_file",
                            getSelectedFiles()
                        )
                        putBoolean("cloud_full_screen", true)
                        putBoolean("FULL_SCREEEN", true)
                    }
                )

            }

        })
        //先处理一下，点进来，如果页面达到上限.不显示新增功能
        val hideOrShowAddBtn = { pages: List<CoursePageView> ->
            if (pages.size >= 9) {
                // Nine or more pages hide the add button; e.g. 8 pages show it and 9 hide it.
                binding.addCourse.visibility = View.GONE
            } else {
                binding.addCourse.visibility = View.VISIBLE
            }
        }

        // Applied once right away, so the button state is set before the first observer callback.
        val categories = viewModel.categories.value
        if (categories != null) {
            hideOrShowAddBtn(categories)
        }

        // The owner is this dialog fragment, so observers are removed when the dialog is destroyed.
        viewModel.categories.observe(this, object : Observer<List<CoursePageView>> {

            override fun onChanged(t: List<CoursePageView>) {

                // Rebuilds mData from scratch. Pages with cw_id 2 are pushed to the front, so
                // several such pages end up in reverse order, while all other pages keep their
                // order at the end.
                mData.clear()
                t.forEach {
                    if (it.getPageMeta().cw_id == 2) {
                        mData.addFirst(it.getPageMeta())
                    } else {
                        mData.addLast(it.getPageMeta())
                    }
                }
                binding.rvList.adapter?.notifyDataSetChanged()
                hideOrShowAddBtn(t)
            }

        })
        viewModel.courseCount.observe(this, object : Observer<Int> {
            // A new selection only needs a redraw, because the adapter compares each row's cw_id
            // with the session's courseCwId.
            override fun onChanged(t: Int?) {
                binding.rvList.adapter?.notifyDataSetChanged()

            }

        })

        // getRealMetrics includes the system bar areas, unlike the usable window size.
        val metrics = DisplayMetrics()
        activity?.run {
            windowManager.defaultDisplay.getRealMetrics(metrics)
            screenWidth = metrics.widthPixels
            screenHeight = metrics.heightPixels
        }


        binding.root.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            // Runs on every layout pass. It only logs the visible frame against the real screen
            // size, and only when both widths are known.
            override fun onGlobalLayout() {
                activity?.run {
                    binding.root.getWindowVisibleDisplayFrame(visibleFrame)
                    if (visibleFrame.width() > 0 && screenWidth > 0) {
                        Log.e("CourseSwitchFragment", "rect: " + visibleFrame.toShortString() + "  widthPixel : " + screenWidth + "  heightPixel: " + screenHeight)
                    }
                }

            }
        })


    }

    /**
     * Shows the dialog under the fixed tag course_switch.
     */
    fun show(supportFragmentManager: FragmentManager) {
        show(supportFragmentManager, "course_switch")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Window setup runs before inflation, and initView runs after binding is assigned because
        // it reads the lateinit binding.
        setupWindow()
        binding = DataBindingUtil.inflate<ViewDataBinding>(
            LayoutInflater.from(context),
            layoutId,
            container,
            false
        ) as LayoutCourseSwitchBinding


        setCancelable(true)

        initView(binding.root)


        return binding.root
    }


    /**
     * Converts each current page into a CloudDiverFile filled by applyPageMeta; the result is
     * empty when categories has no value. The method is open so subclasses can change the
     * preselection.
     */
    open fun getSelectedFiles(): ArrayList<CloudDiverFile> {
        val result = ArrayList<CloudDiverFile>()
        val categories = viewModel.categories.value
        if (categories != null) {
            categories.forEach {
                val diverFile = CloudDiverFile(2)
                val pageMeta = it.getPageMeta()
                diverFile.applyPageMeta(pageMeta)
                result.add(diverFile)
            }
        }
        return result
    }
}
