/*
 * Binds a folder row for view type 1: the directory name, an icon chosen by the folder's
 * permissions, and a more view. Taps on the select view toggle the item's selected flag and report
 * it to the listener. The layout switches between pad and phone variants through the feature
 * toggle.
 */
package com.velnovio.cloud.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.velnovio.cloud.CloudIds;
import com.velnovio.cloud.CloudImageIds;
import com.velnovio.cloud.CloudLayouts;
import com.velnovio.cloud.listener.ResultListener;
import com.velnovio.data_module.enitiy.CloudDiverFile;
import com.velnovio.proxy.ServiceLocator;

/**
 * 云文件选择框样式
 */
public class CloudFileCheckProvider extends BaseItemProvider<CloudDiverFile, BaseViewHolder> {

    private ResultListener listener;

    public CloudFileCheckProvider(ResultListener listener) {
        this.listener = listener;
    }

    @Override
    public int layout() {
        if (ServiceLocator.getFeatureToggle().isActive()) {
            return CloudLayouts.itemCloudFolderPad;
        } else {
            return CloudLayouts.itemCloudFolder;
        }
    }

    @Override
    public int viewType() {
        return 1;
    }

    @Override
    public void convert(BaseViewHolder helper, final CloudDiverFile cloudFile, int position) {
        helper.setText(CloudIds.nameText, cloudFile.getDirName());

        final ImageView contact_select = helper.getView(CloudIds.selectView);
        contact_select.setSelected(cloudFile.isSelected());

        helper.setOnClickListener(CloudIds.selectView, v -> {
            // Flips the view, stores the result in the file, then reports it, so the listener sees
            // the updated model.
            v.setSelected(!v.isSelected());
            cloudFile.setSelected(v.isSelected());
            listener.onResult(cloudFile, v.isSelected());
        });

        /* 可操作磁盘文件夹 */
        if (cloudFile.getPermDelete() == 1 || cloudFile.getPermMove() == 1 ||
                cloudFile.getPermCreate() == 1 || cloudFile.getPermDownload() == 1 ||
                cloudFile.getPermRename() == 1) {
            // If any of the five permissions equals 1, the editable folder icon is used; otherwise
            // the read-only icon is used.
            helper.setImageResource(CloudIds.fileIcon, CloudImageIds.folderEditable);
        } else {
            helper.setImageResource(CloudIds.fileIcon, CloudImageIds.folderReadOnly);
        }
        /* 可操作文件夹显示更多图标 */
        if (cloudFile.getPermDelete() == 1 || cloudFile.getPermMove() == 1 ||
                cloudFile.getPermRename() == 1) {
            // Only the delete, move or rename permission shows the more view; create or download
            // alone leave it gone.
            helper.setGone(CloudIds.moreView, true);
        } else {
            helper.setGone(CloudIds.moreView, false);
        }
    }

}
