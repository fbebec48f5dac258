/*
 * Shows a cloud drive folder listing and lets the user add files to the current folder. initView
 * must run before initData, because it creates the view model, finds the views, builds the adapter
 * and footer, and registers for push events. initData observes the directory and URL-config
 * results and then calls loadData. loadData asks the view model to change into the directory of
 * currentFile. Each listing rebuilds the items, title and download button. The download button
 * leads through a storage permission check to an options dialog, whose cancel action fetches a URL
 * config that opens an in-app web page for the current folder.
 */
package com.velnovio.cloud.fragment

import android.Manifest
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.result.ActivityResultCallback
import androidx.core.app.ActivityCompat
import androidx.lifecycle.ViewModelProvider
import com.alibaba.android.arouter.launcher.ARouter
import com.base.common.extensions.navigate
import com.base.utils.ActionCallback
import com.base.view.MessageDialog
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.Gson
import com.velnovio.base.extensions.gone
import com.velnovio.base.extensions.visible
import com.velnovio.base.extensions.visibleOrGone
import com.velnovio.cloud.CloudIds
import com.velnovio.cloud.CloudLayouts
import com.velnovio.cloud.CloudStrings
import com.velnovio.cloud.CloudStyles
import com.velnovio.cloud.viewmodel.CloudViewModel
import com.velnovio.data_module.observeState
import com.velnovio.data_module.enitiy.CloudDiverFile
import com.velnovio.data_module.enitiy.CloudDrivePushData
import com.velnovio.data_module.enitiy.CloudParentDir
import com.velnovio.event.EventBusUtils
import com.velnovio.proxy.AppConfig
import com.velnovio.proxy.FeatureToggle
import io.reactivex.functions.Action
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

abstract class BaseCloudDiverListFragment<P : com.chad.library.adapter.base.MultipleItemRvAdapter<CloudDiverFile, *>> :
    BaseCloudListFragment<CloudDiverFile, P>() {
    /**
     * Assigned only in initView and scoped to this fragment, so it is null until then; callers use
     * safe calls.
     */
    var viewModel: CloudViewModel? = null
        private set
    protected var titleView: TextView? = null
        private set
    private var loadingDialog: MessageDialog? = null
    protected var downloadView: View? = null
        private set
    protected var toolbarView: View? = null
        private set
    protected var footerView: View? = null
        private set
    /**
     * The folder being shown. Each successful listing replaces it with the last parent directory.
     * Its dirId drives loadData and the dir_id query parameter, and its permCreate decides whether
     * the download view is visible.
     */
    protected var currentFile: CloudDiverFile? = null
    /**
     * Set through setRefreshing and cleared by resetViewState.
     */
    private var refreshing = false
    private val handler = Handler()
    private fun showDialog(
        msg: String
    ) {
        // Any dialog already showing is dismissed before the field is replaced, so the old one
        // cannot stay on screen with no reference to it.
        if (loadingDialog != null && loadingDialog!!.isShowing) {
            loadingDialog?.dismiss()
        }
        loadingDialog = MessageDialog.Builder(context, CloudStyles.dialog_style)
            .setTitle(msg)
            .setConfirmText(getString(CloudStrings.str_go_settings))
            .setCancelable(false)
            .setConfirmListener(View.OnClickListener {
                loadingDialog!!.dismiss()
                permissionUtils.openAppSettings()
            })
            .setCancelListener(View.OnClickListener { loadingDialog!!.dismiss() }).build()
        loadingDialog!!.show()
    }

    /**
     * If storage access is already held, the options dialog opens directly. Otherwise the result
     * of the runtime request is passed to requestAllFilesAccess, which runs either the success
     * callback or the failure callback.
     */
    fun requestStoragePermission() {
        if (permissionUtils.hasStoragePermission()) {
            showTransformDialog()
        } else {
            permissionUtils.requestStoragePermissionFromFragment(this,
                ActivityResultCallback<Boolean> { granted ->
                    permissionUtils.requestAllFilesAccess(granted!!,
                        object : ActionCallback() {
                            override fun call() {
                                showTransformDialog()
                            }
                        },
                        object : ActionCallback() {
                            override fun call() {
                                val shouldShowRequestPermissionRationale =
                                    ActivityCompat.shouldShowRequestPermissionRationale(
                                        requireActivity(),
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                                    )
                                // shouldShowRequestPermissionRationale returns false both after a
                                // permanent denial and when the permission was never asked, so the
                                // refusal text covers both cases. Either message offers a button
                                // to app settings.
                                if (shouldShowRequestPermissionRationale) {
                                    showDialog(getString(CloudStrings.str_course_need_storage))
                                } else {
                                    showDialog(getString(CloudStrings.str_course_need_storage_refuse))
                                }
                            }
                        })
                })
        }
    }

    /**
     * Read on every access. The URL-config observer compares entry keys with this same value, so
     * the key sent by the dialog and the key matched must agree.
     */
    open val paperType: String
        get() {
            val fc: FeatureToggle = AppConfig.getAppUtils()
            return if (fc.isActive) "create_paper_x" else "create_paper_y"
        }

    protected open fun resetViewState() {
        refreshing = false
        // This only ever shows the download view and never hides it; hiding happens when a listing
        // arrives.
        if (currentFile != null && currentFile!!.permCreate == 1) {
            downloadView?.visible()
        }
        toolbarView?.gone()
        footerView?.gone()
        val optionLayout =
            this.view?.findViewById<View>(CloudIds.option_layout)
        optionLayout?.visible()
    }

    protected fun setRefreshing(value: Boolean) {
        refreshing = value
    }

    open fun showTransformDialog() {
        val dialog = AddFileOptionsDialog()
        dialog.cloudFile = currentFile
        dialog.setCallback(Action {
            loadData()
        })
        // Requests the client URL config for the current paper type
        dialog.cancelListener = View.OnClickListener {
            // Asks for the config of only this one type. The answer arrives through the urlConfig
            // observer set up in initData.
            val type = paperType
            viewModel?.getUrlConfig(arrayOf(type))
            dialog.dismiss()
        }

        dialog.show(childFragmentManager)
    }

    /**
     * Delivered on the main thread, and only between EventBusUtils.register in initView and
     * unregister in onDestroy. Each push is logged as JSON and triggers a full refresh.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handlerFileTransform(event: CloudDrivePushData) {
        Log.e("handlerFileTransform", Gson().toJson(event))
        refresh()
    }

    override fun initData() {
        if (viewModel != null) {
            viewModel?.dirListResult?.observeState(this,
                {
                    // The items are cleared even when the result is null, so a null result leaves
                    // an empty list that is still redrawn and ends the refresh.
                    onSuccess = {
                        items.clear()
                        if (it != null) {
                            val parentDirs = it.parentDirList
                            val lastDir: CloudParentDir? =
                                parentDirs?.lastOrNull()
                            // If the result has no parent directories, currentFile becomes null
                            // and later loadData calls do nothing.
                            currentFile = lastDir?.let { CloudDiverFile(it) }
                            if (titleView != null) {
                                val title: String?
                                if (lastDir?.dirId == 0) {
                                    title = getString(CloudStrings.str_cloud_root)
                                } else {
                                    title = lastDir?.dirName
                                }
                                titleView!!.setText(title)
                            }
                            if (downloadView != null) {
                                downloadView!!.visibleOrGone(lastDir != null && lastDir.permCreate == 1)
                            }
                            // Folders are added before files, so they are listed first.
                            items.addAll(CloudDiverFile.fromDirs(it.dirList))
                            items.addAll(CloudDiverFile.fromFiles(it.fileList))
                        }
                        adapter?.notifyDataSetChanged()
                        refreshLayout?.finishRefresh()
                    }
                })
        }
        viewModel?.urlConfig?.observeState(this, {
            onSuccess = {
                val list = it?.list
                if (list != null) {
                    for (clientUrl in list) {
                        // Navigation happens for every entry whose key matches, so two matching
                        // entries open the page twice. The dir_id is appended with "&"; for
                        // example, dirId 5 adds "&dir_id=5", and a null currentFile adds
                        // "dir_id=null".
                        if (clientUrl.key == paperType) {
                            activity?.let {
                                ARouter.getInstance().navigate(
                                    it,
                                    "/pxx/h5page", Bundle().apply {
                                        putBoolean(
                                            "show_title_container_view",
                                            false
                                        )
                                        putString("url", "${clientUrl.url}&dir_id=${currentFile?.dirId}")
                                    })
                            }
                        }
                    }
                }
            }
        })
        // Runs after both observers are attached, so the first listing is handled by them.
        loadData()
    }


    override fun initView(view: View) {
        super.initView(view)
        viewModel = ViewModelProvider(this)[CloudViewModel::class.java]
        downloadView = this.view?.findViewById(CloudIds.download_view)
        footerView = this.view?.findViewById(CloudIds.footer_view)
        toolbarView = this.view?.findViewById(CloudIds.toolbar_view)
        adapter = createAdapter()
        // The footer is enabled before the adapter is attached.
        recyclerView?.enableFooter()
        recyclerView?.setAdapter(adapter)
        downloadView?.setOnClickListener {
            requestStoragePermission()
        }
        adapter?.setOnItemClickListener(BaseQuickAdapter.OnItemClickListener { _, _, position ->
            val cloudDiverFile = items[position]!!
            // Item type 1 is treated as a folder; any other type is opened as a file.
            if (cloudDiverFile.itemType == 1) {
                openFolder(cloudDiverFile)
            } else {
                openFile(cloudDiverFile)
            }
        })
        val inflater = layoutInflater
        val fc: FeatureToggle = AppConfig.getAppUtils()
        // Chosen by the same toggle as paperType, so the footer entry and the page key switch
        // together.
        val layoutId =
            if (fc.isActive) CloudLayouts.layout_paper_entry_active else CloudLayouts.layout_paper_entry
        // The parent of recyclerView only supplies layout params; the footer is added to the
        // adapter, not to that parent.
        val rootView: ViewGroup = recyclerView?.parent as ViewGroup
        val footer =
            inflater.inflate(layoutId, rootView, false)
        adapter?.addFooterView(footer)
        EventBusUtils.register(this)
        titleView = this.view?.findViewById(CloudIds.title_view)
    }

    abstract fun createAdapter(): P

    override fun onDestroy() {
        super.onDestroy()
        // Dismisses a still-showing settings dialog so it does not outlive the fragment, then
        // stops event delivery.
        if (loadingDialog != null && loadingDialog!!.isShowing) {
            loadingDialog?.dismiss()
        }
        EventBusUtils.unregister(this)
    }

    abstract fun openFolder(cloudDiverFile: CloudDiverFile?)

    abstract fun openFile(cloudDiverFile: CloudDiverFile)

    override fun loadData() {
        // Does nothing until currentFile is set, by a subclass or an earlier listing.
        if (currentFile != null) {
            viewModel?.dirCd(currentFile!!.dirId)
        }
    }

    override fun refresh() {
        // After the base refresh, the toolbar and footer are hidden and the option layout is shown
        // again.
        super.refresh()
        resetViewState()
    }
}
