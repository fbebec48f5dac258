/*
 * Binds a title row that shows a folder's dirName beside the plain folder icon, for items whose
 * itemType is 1.
 */
package com.velnovio.cloud.adapter

import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.velnovio.cloud.CloudDrawables
import com.velnovio.cloud.CloudIds
import com.velnovio.cloud.CloudLayouts
import com.velnovio.data_module.enitiy.CloudDiverFile

class FileTitleProvider : BaseItemProvider<CloudDiverFile, BaseViewHolder>() {

    override fun layout(): Int {
        return CloudLayouts.item_cloud_title
    }

    override fun convert(helper: BaseViewHolder, file: CloudDiverFile?, position: Int) {
        // A null item leaves the name empty instead of failing.
        helper.setText(CloudIds.file_name, file?.dirName)
        // The icon is always ic_folder, whatever the permission flags are.
        helper.setImageResource(CloudIds.file_icon, CloudDrawables.ic_folder)
    }

    override fun viewType(): Int {
        return 1
    }
}
