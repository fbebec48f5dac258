/*
 * Lets a user browse cloud-drive folders and pick a file to add to a course or to the current
 * course session. Each folder is its own instance of this page: openFolder navigates to the same
 * route and forwards the directory, courseInfo, the view model's fileList and the full-screen flag
 * in the argument Bundle, which onCreate, initView and initData read back. Picking a file goes
 * through openFile, which hands it either to the course session or, when courseInfo was passed, to
 * addFileToCourse, whose coursewareUpdate success is wired through ResultConfigAction.
 */
package com.velnovio.cloud.fragment

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.base.getCourseSession
import com.base.activity.PadSingleFragmentActivity
import com.base.activity.SingleFragmentActivity
import com.base.common.extensions.navigate
import com.base.utils.CommonUtils
import com.velnovio.base.extensions.visible
import com.velnovio.base.extensions.visibleOrGone
import com.velnovio.cloud.R
import com.velnovio.cloud.adapter.CloudFileAdapter
import com.velnovio.data_module.enitiy.CloudDiverFile
import com.velnovio.data_module.enitiy.CourseInfo
import com.velnovio.framework.ktx.toast
import com.velnovio.proxy.AppConfig
import com.velnovio.proxy.ServiceLocator
import io.reactivex.functions.Action

/**
 * 课程入口的云盘文件选择页面。
 */
@Route(path = "/cloud/CLOUD_SELECT_FILE")
class CloudCourseSelectFileNewFragment : BaseCloudDiverListFragment<CloudFileAdapter>() {
    private var viewCache3: HashMap<Any, Any>? = null

    // 是否全屏显示
    private var fullScreen = false

    private var courseInfo: CourseInfo? = null

    override fun initData() {
        // A missing cloud_file_dir argument falls back to the root directory, so currentFile is
        // set from here on.
        currentFile = arguments?.getSerializable("cloud_file_dir") as CloudDiverFile?
        if (currentFile == null) {
            currentFile = CloudDiverFile.newRootDir()
        }
        (view?.findViewById<View>(R.id.references_icon))?.visibleOrGone(currentFile?.dirId != 0)
        titleView?.text = currentFile?.dirName
        downloadView?.visibleOrGone(currentFile?.permCreate == 1)
        // super.initData is called only after currentFile is resolved, so the base class sees the
        // resolved directory.
        super.initData()
    }

    override fun initView(view: View) {
        super.initView(view)
        courseInfo = arguments?.getSerializable("courseInfo") as CourseInfo?
        courseInfo?.let {
            viewModel?.fileList?.value = listOf(it.courseWareInfo)
        }

        val selectedFiles = arguments?.getSerializable("select_file") as ArrayList<CloudDiverFile>?
        viewModel?.fileList?.value = selectedFiles

        val title = this.view?.findViewById<TextView>(R.id.title_view)
        val backView = this.view?.findViewById<TextView>(R.id.back)
        backView?.text = getString(R.string.cancel)
        backView?.setTextColor(ResourcesCompat.getColor(resources, R.color.blue_txt, null))
        title?.gravity = Gravity.CENTER
        backView?.visible()
        backView?.setOnClickListener(CloseActivitiesClickListener)
    }

    // 打开文件夹，跳转到本文件夹的云盘文件选择界面
    override fun openFolder(file: CloudDiverFile?) {
        val context = context ?: return
        // Opens this same route again for the subfolder, copying every selection argument so the
        // child page starts with the same state.
        ARouter.getInstance().navigate(context, "/cloud/CLOUD_SELECT_FILE", Bundle().apply {
            putSerializable("cloud_file_dir", file)
            courseInfo?.let { putSerializable("courseInfo", it) }
            viewModel?.fileList?.let { fileList ->
                fileList.value?.let { list ->
                    // putSerializable 需要 ArrayList
                    putSerializable("select_file", list as ArrayList<CloudDiverFile>)
                }
            }
            // Written under both keys; onCreate here reads only cloud_full_screen, which keeps
            // full-screen mode on nested pages.
            if (fullScreen) {
                putBoolean("cloud_full_screen", true)
                putBoolean("FULL_SCREEEN", true)
            }
        })
    }

    // 打开文件：加入课程或当前会话
    override fun openFile(file: CloudDiverFile) {
        // 按转码状态弹窗提示
        if (file.transStatus == 3) {
            // A file with transStatus 3 is not added; its transResultMsg goes to the share
            // launcher instead.
            ServiceLocator.getShareLauncher().launchText(context, file.transResultMsg, 0)
            return
        }

        if (courseInfo == null) { // 非课程入口
            // Without courseInfo the file goes to the current course session, and the openActivity
            // calls run only when addFileToCourse returns true.
            if (getCourseSession().addFileToCourse(file)) {
                AppConfig.app().openActivity(SingleFragmentActivity::class.java)
                AppConfig.app().openActivity(PadSingleFragmentActivity::class.java)
            }
        } else {
            addFileToCourse(file)
        }
    }

    override fun showTransformDialog() {
        // folderEnabled and fileEnabled are both off here, the callback reloads this folder, and
        // cancel runs ClearAndDismissClickListener with this fragment.
        AddFileOptionsDialog().apply {
            cloudFile = currentFile
            setCallback(Action { loadData() })
            folderEnabled = false
            fileEnabled = false
            cancelListener = ClearAndDismissClickListener(this, this@CloudCourseSelectFileNewFragment)
        }.show(childFragmentManager)
    }

    override fun createAdapter(): CloudFileAdapter {
        return CloudFileAdapter(items)
    }

    override fun getLayoutId(): Int {
        // When isActive is true the _lands layout is used, otherwise the plain select-file layout.
        return if (AppConfig.getAppUtils().isActive()) {
            R.layout.fragment_cloud_course_select_file_lands
        } else {
            R.layout.fragment_cloud_select_file
        }
    }

    fun isNotFullScreen(): Boolean {
        return !fullScreen
    }

    /**
     * Missing arguments or key give false; openFolder passes the flag on to child pages.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 是否全屏显示
        fullScreen = arguments?.getBoolean("cloud_full_screen", false) ?: false
    }

    /**
     * Acts only when courseInfo is set. Resource types 1, 7, 8 and 9 are refused with a toast; for
     * any other type, CommonUtils.resolveOpenState decides: 3 or 4 sends coursewareUpdate(1,
     * courseId, fileId), 5 shows the same toast, and any other value or a null context does
     * nothing. For example, resourceType 2 with open state 4 sends the update.
     */
    private fun addFileToCourse(file: CloudDiverFile?) {
        courseInfo?.let {
            when {
                file?.resourceType == 1 ||
                        file?.resourceType == 8 ||
                        file?.resourceType == 7 ||
                        file?.resourceType == 9 ->
                    toast(getString(R.string.not_course_add_courseware))
                else -> {
                    val ext = context?.let { CommonUtils.resolveOpenState(file, it) }
                    when {
                        ext == 4 || ext == 3 -> {
                            file?.let { dstFile ->
                                viewModel?.coursewareUpdate(
                                        1,
                                        it.courseBaseInfo.courseId,
                                        dstFile.fileId
                                ) { ResultConfigAction.configureResult(this) }
                            }
                        }
                        ext == 5 -> toast(getString(R.string.not_course_add_courseware))
                        else -> {}
                    }
                }
            }
        }
    }

    /**
     * Re-applies the references-icon rule from initData (hidden when dirId is 0) and shows
     * back_button after the base reset.
     */
    override fun resetViewState() {
        super.resetViewState()
        (view?.findViewById<View>(R.id.references_icon))?.visibleOrGone(currentFile?.dirId != 0)
        view?.findViewById<View>(R.id.back_button)?.visible()
    }

    /**
     * Read by ClearAndDismissClickListener, which passes it to getUrlConfig.
     */
    override val paperType: String
        get() = "create_paper_x"

    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }

    private fun clearCache() {
        viewCache3?.clear()
    }
}
