/*
 * Binds a cloud file row in a multi-select list: the name, a detail line with the creation time
 * and, for most resource types, the size, and a file icon. It also fills a transfer-status area
 * driven by the file's transfer status. Taps on the select view toggle the item's selected flag
 * and report it to a ResultListener. The layout switches between pad and phone variants through
 * the feature toggle, and this provider answers view type 2. A static helper finds the list
 * element equal to a given file.
 */
package com.velnovio.cloud.adapter;

import android.view.View;
import android.widget.ImageView;

import com.airbnb.lottie.LottieAnimationView;
import com.base.utils.CommonUtils;
import com.base.utils.FileUtils;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.velnovio.cloud.CloudColors;
import com.velnovio.cloud.CloudIds;
import com.velnovio.cloud.CloudImageIds;
import com.velnovio.cloud.CloudLayouts;
import com.velnovio.cloud.CloudStrings;
import com.velnovio.cloud.listener.ResultListener;
import com.velnovio.data_module.enitiy.CloudDiverFile;
import com.velnovio.proxy.ServiceLocator;

import java.util.List;

/**
 * 云盘文件列表是多选模式，用来显示item选中的图标
 */
public class CloudFileAdapter2 extends BaseItemProvider<CloudDiverFile, BaseViewHolder> {
    /**
     * Receives each file and its new selected state after a tap on the select view.
     */
    private ResultListener listener;

    public CloudFileAdapter2(ResultListener listener) {
        this.listener = listener;
    }


    @Override
    public int layout() {
        // An active feature toggle picks the pad layout; otherwise the phone layout is used.
        if (ServiceLocator.getFeatureToggle().isActive()) {
            return CloudLayouts.itemCloudFilePad;
        } else {
            return CloudLayouts.itemCloudFile;
        }
    }

    @Override
    public int viewType() {
        // The owning adapter routes items whose type is 2 to this provider.
        return 2;
    }

    @Override
    public void convert(BaseViewHolder helper, final CloudDiverFile cloudFile, int position) {
        helper.setText(CloudIds.nameText, cloudFile.getFileName());

        String time = FileUtils.formatTime(cloudFile.getFileCreateTime());
        // Resource type 9 shows only the time; every other type appends four spaces and the
        // formatted size.
        if (cloudFile.getResourceType() == 9) {
            /* 创建时间 */
            helper.setText(CloudIds.detailText, time);
        } else {
            /* 创建时间  大小 */
            helper.setText(CloudIds.detailText, time + "    " + FileUtils.formatFileSize(cloudFile.getFileSize()));
        }

        final ImageView contact_select = helper.getView(CloudIds.selectView);
        /* 选择框 */
        contact_select.setSelected(cloudFile.isSelected());

        // The click listener is rebound on every bind, so the lambda always captures the file
        // currently shown in this recycled row.
        helper.setOnClickListener(CloudIds.selectView, v -> {
            onSelectClicked(cloudFile, v);
        });

        /* 图标 */
        ImageView fileIcon = helper.getView(CloudIds.fileIcon);

        // A nonzero resource type picks the icon by type; type 0 falls back to the extension of
        // the file URL.
        if (cloudFile.getResourceType() != 0) {
            fileIcon.setImageResource(CommonUtils.INSTANCE.iconResIdForType(cloudFile.getResourceType()));
        } else {
            fileIcon.setImageResource(CommonUtils.INSTANCE.iconResIdForExtension(cloudFile.getFileUrl()));
        }

        /* 更多 */
        helper.setGone(CloudIds.moreView, true);

        // This is the same view as contact_select; the visibility set in each status branch is
        // overridden by the permission check at the end.
        ImageView contact_select2 = helper.getView(CloudIds.selectView);
        // In BaseViewHolder, setGone(id, true) makes a view visible and false makes it gone.
        // Status 1 shows the text and a looping Lottie animation. Status 3 shows the result
        // message in the failure color with a static failure image. Any other status hides both
        // and clears the text.
        if (cloudFile.getTransStatus() == 1) {
            /* 传输状态 */
            helper.setGone(CloudIds.transferStatusText, true);
            /* 传输动画 */
            helper.setGone(CloudIds.transferStatusIcon, true);
            /* 选择框 */
            contact_select2.setVisibility(View.VISIBLE);
            /* 传输状态 */
            helper.setText(CloudIds.transferStatusText, CloudStrings.transferring);
            /* 传输状态的颜色 */
            helper.setTextColor(CloudIds.transferStatusText, androidx.core.content.res.ResourcesCompat.getColor(mContext.getResources(), CloudColors.transferring, null));

            LottieAnimationView lottieAnimationView = helper.getView(CloudIds.transferStatusIcon);
            // Loads the animation asset by file name and keeps it looping while the row shows
            // status 1.
            lottieAnimationView.setAnimation("transform.json");
            lottieAnimationView.playAnimation();
            lottieAnimationView.loop(true);

        } else if (cloudFile.getTransStatus() == 3) {
            /* 传输状态 */
            helper.setGone(CloudIds.transferStatusText, true);
            /* 传输动画 */
            helper.setGone(CloudIds.transferStatusIcon, true);
            /* 选择框 */
            contact_select2.setVisibility(View.VISIBLE);
            /* 传输结果 */
            helper.setText(CloudIds.transferStatusText, cloudFile.getTransResultMsg());
            /* 传输状态的颜色 */
            helper.setTextColor(CloudIds.transferStatusText, androidx.core.content.res.ResourcesCompat.getColor(mContext.getResources(), CloudColors.transferFailed, null));
            helper.setImageResource(CloudIds.transferStatusIcon, CloudImageIds.transferFailed);
        } else {
            /* 传输状态 */
            helper.setGone(CloudIds.transferStatusText, false);
            /* 传输动画 */
            helper.setGone(CloudIds.transferStatusIcon, false);
            /* 选择框 */
            contact_select2.setVisibility(View.VISIBLE);
            /* 传输状态 */
            helper.setText(CloudIds.transferStatusText, "");
            /* 各行各项可以点击 */
            helper.itemView.setEnabled(true);
        }

        /* 有操作权限时显示标识图标 */
        if (cloudFile.getPermDelete() == 1 || cloudFile.getPermMove() == 1 ||
                cloudFile.getPermRename() == 1) {
            // If any of the delete, move or rename permissions equals 1, the select view is shown
            // with the editable mark image. Otherwise the select view is gone, so such files
            // cannot be selected from this row.
            contact_select2.setVisibility(View.VISIBLE);
            contact_select2.setImageResource(CloudImageIds.editableMark);
        } else {
            contact_select2.setVisibility(View.GONE);
        }


    }


    /**
     * Linear scan using equals; returns the element stored in the list rather than the search
     * object, or null for a null list or no match.
     */
    public static CloudDiverFile findExistingFile(List<CloudDiverFile> cloudFileList, CloudDiverFile cloudFileSearch) {
        if (cloudFileList == null) {
            return null;
        }

        for (CloudDiverFile v : cloudFileList) {
            if (v.equals(cloudFileSearch)) {
                return v;
            }
        }
        return null;
    }


    /**
     * Toggles the view first, copies the new state into the file, then notifies the listener, so
     * the listener sees the model already updated.
     */
    private void onSelectClicked(CloudDiverFile cloudFile, View v) {
        v.setSelected(!v.isSelected());
        //将选中状态存储到数据中并通知监听器
        cloudFile.setSelected(v.isSelected());
        listener.onResult(cloudFile, v.isSelected());
    }

}
