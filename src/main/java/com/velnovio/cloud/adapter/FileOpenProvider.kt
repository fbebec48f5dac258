/*
 * Binds a folder row in the searchable list and opens that folder on tap. The name comes from
 * dirName and is highlighted when a keyword is set. The icon shows a locked folder unless the item
 * grants at least one permission. The adapter sends items with itemType 1 here, and setKeyword
 * replaces the keyword used on later binds.
 */
package com.velnovio.cloud.adapter

import android.os.Bundle
import android.text.TextUtils
import androidx.core.content.res.ResourcesCompat
import com.alibaba.android.arouter.launcher.ARouter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.base.utils.FileUtils
import com.base.common.extensions.navigate
import com.velnovio.cloud.CloudColors
import com.velnovio.cloud.CloudDrawables
import com.velnovio.cloud.CloudIds
import com.velnovio.cloud.CloudLayouts
import com.velnovio.cloud.CloudStrings
import com.velnovio.cloud.viewmodel.CloudViewModel
import com.velnovio.data_module.enitiy.CloudDiverFile
import com.velnovio.proxy.AppConfig

class FileOpenProvider(private val viewModel: CloudViewModel?, private var keyword: String?) :
    BaseItemProvider<CloudDiverFile, BaseViewHolder>() {

    override fun layout(): Int {
        return if (AppConfig.getAppUtils().isActive()) {
            CloudLayouts.item_cloud_dir_active
        } else {
            CloudLayouts.item_cloud_dir
        }
    }

    override fun convert(helper: BaseViewHolder, data: CloudDiverFile, position: Int) {
        data.run {
            if (TextUtils.isEmpty(keyword)) {
                helper.setText(CloudIds.file_name, dirName)
            } else {
                helper.setText(
                    CloudIds.file_name,
                    FileUtils.highlightMatches(
                        ResourcesCompat.getColor(
                            mContext.resources,
                            CloudColors.highlight,
                            null
                        ), dirName, keyword
                    )
                )
            }
            // Folders in the root (parentDirId 0) show the root_dir string.
            helper.setText(CloudIds.file_parent,
                if (parentDirId == 0) mContext.getString(CloudStrings.root_dir) else parentDirName)
            // Any one flag equal to 1 gives the normal folder icon. For example, permDownload 1
            // with the other four at 0 still counts, while all five at 0 shows the locked icon.
            if (permDelete == 1
                || permMove == 1
                || permCreate == 1
                || permDownload == 1
                || permRename == 1
            ) {
                helper.setImageResource(CloudIds.file_icon, CloudDrawables.ic_folder)
            } else {
                helper.setImageResource(CloudIds.file_icon, CloudDrawables.ic_folder_locked)
            }
            // Child clicks on the parent name go to the adapter's child-click listener, not to
            // onClick.
            helper.addOnClickListener(CloudIds.file_parent, CloudIds.file_parent_layout)
        }
    }

    override fun onClick(helper: BaseViewHolder?, file: CloudDiverFile?, position: Int) {
        super.onClick(helper, file, position)
        mContext.run {
            // Routes to /cloud/CLOUD_OPEN_FILE with the tapped item serialized under
            // cloud_file_dir, the key the target must read it from.
            ARouter.getInstance().navigate(
                this,
                "/cloud/CLOUD_OPEN_FILE",
                Bundle().apply { putSerializable("cloud_file_dir", file) })
        }
    }

    fun setKeyword(keyword: String?) {
        this.keyword = keyword
    }

    override fun viewType(): Int {
        return 1
    }

}
