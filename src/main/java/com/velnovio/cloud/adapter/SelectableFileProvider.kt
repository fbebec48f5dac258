/*
 * Binds a selectable folder row: the name, a selected marker driven by the item's isSelected flag,
 * and a folder icon that is locked unless some permission is granted. It serves items with
 * itemType 1 and hides the more button.
 */
package com.velnovio.cloud.adapter

import android.view.View
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.velnovio.cloud.CloudDrawables
import com.velnovio.cloud.CloudIds
import com.velnovio.cloud.CloudLayouts
import com.velnovio.data_module.enitiy.CloudDiverFile
import com.velnovio.proxy.AppConfig

class SelectableFileProvider : BaseItemProvider<CloudDiverFile, BaseViewHolder>() {

    /**
     * The layout depends on the app's isActive() state, so both layouts must hold file_name,
     * file_select, file_icon and file_more.
     */
    override fun layout(): Int {
        return if (AppConfig.getAppUtils().isActive()) {
            CloudLayouts.item_cloud_select_active
        } else {
            CloudLayouts.item_cloud_select
        }
    }

    override fun convert(helper: BaseViewHolder, file: CloudDiverFile?, position: Int) {
        helper.setText(CloudIds.file_name, file?.dirName)
        val select = helper.getView<View>(CloudIds.file_select)
        // A null item shows as unselected.
        select.isSelected = file != null && file.isSelected
        // Any granted permission shows the regular folder icon
        if ((file != null && file.permDelete == 1)
            || (file != null && file.permMove == 1)
            || (file != null && file.permCreate == 1)
            || (file != null && file.permDownload == 1)
            || (file != null && file.permRename == 1)
        ) {
            helper.setImageResource(CloudIds.file_icon, CloudDrawables.ic_folder)
        } else {
            helper.setImageResource(CloudIds.file_icon, CloudDrawables.ic_folder_locked)
        }
        // setGone with false hides the more view, so selection rows never offer it.
        helper.setGone(CloudIds.file_more, false)
    }

    override fun viewType(): Int {
        return 1
    }

}
