/*
 * Shows a cloud drive file list whose rows can be selected, and turns that selection into rename,
 * move and delete actions. initView wires the buttons and registers a listener on the adapter. On
 * each selection change the listener copies the adapter's list into selectedFiles, switches
 * between the normal title bar and the selection toolbar and footer, and shows only the actions
 * the selected files permit. The dialogs and the move screen read selectedFiles. Deselecting,
 * renaming, deleting and refreshing each clear both that list and the adapter's selection.
 */
package com.velnovio.cloud.fragment

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.base.common.extensions.navigate
import com.base.common.extensions.navigateFragment
import com.base.view.MessageDialog
import com.velnovio.base.extensions.gone
import com.velnovio.base.extensions.visible
import com.velnovio.base.extensions.visibleOrGone
import com.velnovio.cloud.CloudIds
import com.velnovio.cloud.CloudLayouts
import com.velnovio.cloud.CloudStrings
import com.velnovio.cloud.CloudStyles
import com.velnovio.cloud.adapter.SelectableFileAdapter
import com.velnovio.cloud.factory.FileTaskFactory
import com.velnovio.cloud.listener.FileListListener
import com.velnovio.data_module.enitiy.CloudDiverFile
import com.velnovio.data_module.enitiy.CloudOperationFile
import io.reactivex.functions.Action

/**
 * Fixes the list adapter to SelectableFileAdapter, built over the shared items list.
 */
abstract class BaseCloudDiverNewFragment : BaseCloudDiverListFragment<SelectableFileAdapter>() {
    /**
     * 取消全选
     */
    private fun deselectAll() {
        // The item flags and the adapter's own selection are both cleared, then the list is
        // redrawn once and the toolbar and footer are hidden.
        for (file in items) {
            file?.isSelected = false
        }
        adapter?.clearSelection()
        adapter?.notifyDataSetChanged()
        resetViewState()
    }

    /**
     * Flags every item and adds it to the adapter's selection, which reports it to the listener.
     */
    private fun selectAll() {
        for (file in items) {
            file?.isSelected = true
            adapter?.onResult(file, true)
        }
        // Redraws once after the loop rather than once per item.
        adapter?.notifyDataSetChanged()
    }


    private fun showDeleteDialog() {
        val dialog = MessageDialog(activity, CloudStyles.dialog_style)
        dialog.setTitleText(activity?.getString(CloudStrings.delete_dialog_title))
        dialog.setSubtitle(getString(CloudStrings.delete_dialog_message))
        dialog.setConfirmText(activity?.getString(CloudStrings.delete_confirm))
        dialog.setConfirmListener(View.OnClickListener {
            // Deletion starts only on confirm, so dismissing the dialog any other way leaves the
            // selection intact.
            dialog.dismiss()
            deleteCloudFile()
        })
        dialog.show()
    }

    /**
     * 显示重命名对话框
     */
    private fun showRenameDialog() {
        // Rename applies only to a single file; with zero or several selected the call does
        // nothing, which matches the listener hiding the rename button for multiple selections.
        if (selectedFiles.size == 1) {
            val dialog = RenameFileNewDialog()
            dialog.cloudFile = selectedFiles[0]
            // After a rename the selection is emptied and the list is reloaded through loadData so
            // the new name appears.
            dialog.callback = Action {
                selectedFiles.clear()
                adapter?.clearSelection()
                loadData()
                resetViewState()
            }
            dialog.show(fragmentManager)
        }
    }


    /**
     * Undoes enterSelectionMode's view changes by hiding the toolbar and footer and showing the
     * normal title bar again.
     */
    override fun resetViewState() {
        super.resetViewState()
        toolbarView?.gone()
        footerView?.gone()
        view?.findViewById<View?>(CloudIds.normal_title_bar)?.visible()
    }

    override fun openFolder(file: CloudDiverFile?) {
        context?.run {
            val arg = Bundle()
            arg.putSerializable("cloud_file_dir",file)
            ARouter.getInstance().navigate(this, "/cloud/CLOUD_OPEN_FILE",arg)
        }
    }

    override fun openFile(file: CloudDiverFile) {
        FileTaskFactory.instance.createTask(context, file).execute()
    }

    fun deleteCloudFile() {
        // fileList is the same list object as selectedFiles, not a copy, so clearing it on success
        // also empties selectedFiles.
        val fileList = selectedFiles
        val cloudList = mutableListOf<CloudOperationFile>()
        for (file in fileList) {
            // Type 1 entries are sent by dirId and all others by fileId. For example, a type 1
            // entry with dirId 7 becomes CloudOperationFile(1, 7).
            when (file.itemType) {
                1 -> {
                    cloudList.add(CloudOperationFile(
                        file.itemType,
                        file.dirId,
                    ))
                }
                else -> {
                    cloudList.add(CloudOperationFile(
                        file.itemType,
                        file.fileId,
                    ))
                }
            }
        }
        // Local state changes only in onSuccess. items loses the deleted entries first and the
        // selection list is cleared afterwards, because clearing first would leave removeAll
        // nothing to remove.
        viewModel?.deleteFileAndDir(cloudList) {
            onSuccess = {
                items.removeAll(fileList)
                fileList.clear()
                adapter?.clearSelection()
                adapter?.notifyDataSetChanged()
                resetViewState()
            }
        }
    }

    override fun createItemDecoration(): RecyclerView.ItemDecoration? {
        return null
    }

    override fun createAdapter(): SelectableFileAdapter {
        return SelectableFileAdapter(items)
    }

    private var selectedCountView: TextView? = null
    private var renameButton: TextView? = null
    private var moveButton: TextView? = null
    private var deleteButton: TextView? = null
    /**
     * Holds the adapter's current selection, replaced wholesale on each onSelectionChanged call
     * and read by the rename, delete and move actions.
     */
    private val selectedFiles: MutableList<CloudDiverFile> = mutableListOf()

    /**
     * Swaps the normal title bar for the selection toolbar and footer; subclasses may extend it.
     */
    protected open fun enterSelectionMode() {
        setRefreshing(true)
        downloadView?.gone()
        toolbarView?.visible()
        footerView?.visible()
        view?.findViewById<View?>(CloudIds.normal_title_bar)?.gone()
    }

    override fun initView(view: View) {
        super.initView(view)
        // These views are looked up through the fragment's view, so this must run after the view
        // exists.
        selectedCountView = this.view?.findViewById(CloudIds.selected_count)
        renameButton = this.view?.findViewById(CloudIds.rename)
        moveButton = this.view?.findViewById(CloudIds.move)
        deleteButton = this.view?.findViewById(CloudIds.delete)

        this.view?.findViewById<View?>(CloudIds.select_all)?.setOnClickListener { selectAll() }
        this.view?.findViewById<View?>(CloudIds.cancel_select)?.setOnClickListener { deselectAll() }
        deleteButton?.setOnClickListener { showDeleteDialog() }
        renameButton?.setOnClickListener { showRenameDialog() }
        moveButton?.setOnClickListener {
            context?.run {
                val arg = Bundle()
                // The move screen receives the current selection under the key cloud_move_list.
                arg.putSerializable("cloud_move_list",selectedFiles as ArrayList<CloudDiverFile>)
                ARouter.getInstance().navigateFragment(this,"/cloud/cloudDirPathSelect",arg)
            }
        }

        recyclerView?.enableHeader()
        adapter?.setListener(object : FileListListener<CloudDiverFile> {
            override fun onSelectionChanged(list: MutableList<CloudDiverFile>) {
                selectedFiles.clear()
                selectedFiles.addAll(list)
                // An empty list means the last item was deselected, so the screen returns to its
                // normal state.
                if (list.isNotEmpty()) {
                    val count = list.size
                    selectedCountView?.text =
                        getString(CloudStrings.selected_count_format, count.toString())
                    enterSelectionMode()
                    // For a single file, each action is shown only when that file's own permission
                    // flag equals 1.
                    if (count == 1) {
                        val file = list[0]
                        renameButton?.visibleOrGone(file.permRename == 1)
                        deleteButton?.visibleOrGone(file.permDelete == 1)
                        moveButton?.visibleOrGone(file.permMove == 1)
                    } else {
                        // With several files, rename is always hidden, and delete or move is
                        // hidden if any file has that flag at 0. For example, three files where
                        // one has permMove 0 hide move but keep delete, as long as none has
                        // permDelete 0.
                        renameButton?.gone()
                        deleteButton?.visible()
                        moveButton?.visible()
                        for (file in list) {
                            if (file.permDelete == 0) {
                                deleteButton?.gone()
                            }
                            if (file.permMove == 0) {
                                moveButton?.gone()
                            }
                        }
                    }
                } else {
                    resetViewState()
                }
            }
        })
        // The search header is inflated against the list's parent without being attached to it. It
        // is then added to the adapter as a header row that opens the search route when tapped.
        val headerView = layoutInflater.inflate(CloudLayouts.search_header, (recyclerView?.parent as ViewGroup), false)
        headerView.setOnClickListener { ARouter.getInstance().navigate(context, "/cloud/cloudSearchFile") }
        adapter?.addHeaderView(headerView)
    }

    /**
     * 刷新文件列表
     */
    override fun refresh() {
        super.refresh()
        // The selection is dropped after the parent refresh so that previously selected entries do
        // not stay selected across the reload.
        selectedFiles.clear()
        adapter?.clearSelection()
    }

    companion object
}
