/*
 * Shows a list of CloudDiverFile rows of several kinds. Each row is drawn by the registered
 * provider whose viewType matches the item's itemType.
 */
package com.velnovio.cloud.adapter

import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.MultipleItemRvAdapter
import com.velnovio.data_module.enitiy.CloudDiverFile

class CloudFileAdapter(list: MutableList<CloudDiverFile>?) :
    MultipleItemRvAdapter<CloudDiverFile, BaseViewHolder>(list) {

    init {
        finishInitialize()
    }

    override fun registerItemProvider() {
        mProviderDelegate.registerProvider(SelectableFileProvider())
        mProviderDelegate.registerProvider(CloudFileStatusProvider())
        mProviderDelegate.registerProvider(CloudFileEmptyProvider(this))
    }

    override fun getViewType(file: CloudDiverFile?): Int {
        // A null item throws here, because itemType is read through !!.
        return file?.itemType!!
    }
}
