/*
 * Shows files for selection and keeps the list of selected ones. The registered providers report
 * each check change through onResult. That updates selectedFiles and passes the whole list to the
 * FileListListener set with setListener.
 */
package com.velnovio.cloud.adapter

import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.MultipleItemRvAdapter
import com.velnovio.cloud.listener.FileListListener
import com.velnovio.cloud.listener.ResultListener
import com.velnovio.data_module.enitiy.CloudDiverFile
import java.util.ArrayList

class SelectableFileAdapter(list: MutableList<CloudDiverFile>?) :
    MultipleItemRvAdapter<CloudDiverFile, BaseViewHolder>(list), ResultListener<CloudDiverFile> {

    init {
        // This runs before selectedFiles and listener below are initialized, so registration must
        // not read them.
        finishInitialize()
    }

    private val selectedFiles = ArrayList<CloudDiverFile>()
    private var listener: FileListListener<CloudDiverFile>? = null

    override fun registerItemProvider() {
        mProviderDelegate.registerProvider(CloudFileCheckProvider(this))
        mProviderDelegate.registerProvider(CloudFileAdapter2(this))
        mProviderDelegate.registerProvider(CloudFileEmptyProvider(this))
    }

    override fun getViewType(file: CloudDiverFile?): Int {
        return file?.itemType!!
    }

    override fun onResult(file: CloudDiverFile?, selected: Boolean) {
        if (selected) {
            // Null items and duplicates are skipped, so a file appears at most once.
            if (file != null && !selectedFiles.contains(file)) {
                selectedFiles.add(file)
            }
        } else {
            selectedFiles.remove(file)
        }
        // The listener gets the live list itself, not a copy.
        listener?.onSelectionChanged(selectedFiles)
    }

    fun setListener(l: FileListListener<CloudDiverFile>?) {
        this.listener = l
    }

    fun clearSelection() {
        // Empties the list without calling the listener.
        selectedFiles.clear()
    }
}
