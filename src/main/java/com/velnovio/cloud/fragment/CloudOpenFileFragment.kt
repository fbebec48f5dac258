/*
 * Shows one cloud drive directory. It takes the directory passed under "cloud_file_dir", or a new
 * root directory when none is given, and sets the title and download button from it before handing
 * off to the base initData. After that it refreshes whenever an "update_home_cloud" event is
 * posted, for as long as the view lifecycle lasts.
 */
package com.velnovio.cloud.fragment

import com.alibaba.android.arouter.facade.annotation.Route
import com.jeremyliao.liveeventbus.LiveEventBus
import com.velnovio.base.extensions.visibleOrGone
import com.velnovio.cloud.CloudLayouts
import com.velnovio.cloud.CloudStrings
import com.velnovio.data_module.enitiy.CloudDiverFile
import com.velnovio.proxy.AppConfig

@Route(path = "/cloud/CLOUD_OPEN_FILE")
open class CloudOpenFileFragment : BaseCloudDiverNewFragment() {

    override fun resetViewState() {
        super.resetViewState()
    }

    override fun getLayoutId(): Int {
        // A true isActive() selects the tablet layout; otherwise the phone layout is used.
        val isTablet = AppConfig.getAppUtils().isActive()
        return if (isTablet) {
            CloudLayouts.cloudOpenFileTablet
        } else {
            CloudLayouts.cloudOpenFile
        }
    }

    override fun enterSelectionMode() {
        super.enterSelectionMode()
    }

    override fun initData() {
        var cloudFile = arguments?.getSerializable("cloud_file_dir") as CloudDiverFile?
        currentFile = cloudFile
        if (currentFile == null) {
            cloudFile = CloudDiverFile.newRootDir()
            currentFile = cloudFile
        }
        // A dirId of 0 marks the root, which shows the localized root name instead of its own
        // dirName.
        titleView?.text =
            if (currentFile != null && currentFile!!.dirId == 0) getString(CloudStrings.rootDirName) else currentFile?.dirName
        // The download button is visible only when permCreate is exactly 1; any other value hides
        // it.
        downloadView?.let { downloadButton ->
            downloadButton.visibleOrGone(currentFile != null && currentFile?.permCreate == 1)
        }
        // currentFile is already filled in when the base initData runs.
        super.initData()
        // The observer is tied to viewLifecycleOwner, so events after the view is destroyed no
        // longer trigger refresh.
        LiveEventBus.get("update_home_cloud", Int::class.java)
            .observe(viewLifecycleOwner) {
                refresh()
            }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
