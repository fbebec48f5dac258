/*
 * Binds a cloud file row without selection: the name, a detail line with the creation time and,
 * except for resource type 9, the size, and a type-based icon. It also fills a transfer-status
 * area driven by the transfer status. It uses view type 2 and the same pad or phone layout choice
 * through the feature toggle. The select view's selected state is still copied from the file, but
 * the view ends up gone on every bind.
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
import com.velnovio.data_module.enitiy.CloudDiverFile;
import com.velnovio.proxy.ServiceLocator;

/**
 * 云盘文件列表项，隐藏选择框
 */
public class CloudFileStatusProvider extends BaseItemProvider<CloudDiverFile, BaseViewHolder> {

    @Override
    public int layout() {
        // An active feature toggle chooses the pad layout; otherwise the phone layout is used.
        if (ServiceLocator.getFeatureToggle().isActive()) {
            return CloudLayouts.itemCloudFilePad;
        } else {
            return CloudLayouts.itemCloudFile;
        }
    }

    @Override
    public int viewType() {
        return 2;
    }

    @Override
    public void convert(BaseViewHolder helper, CloudDiverFile cloudFile, int position) {
        helper.setText(CloudIds.nameText, cloudFile.getFileName());

        String time = FileUtils.formatTime(cloudFile.getFileCreateTime());
        // Resource type 9 shows only the creation time; other types add four spaces and the
        // formatted size.
        if (cloudFile.getResourceType() == 9) {
            /* 创建时间 */
            helper.setText(CloudIds.detailText, time);
        } else {
            /* 创建时间  大小 */
            helper.setText(CloudIds.detailText, time + "    " + FileUtils.formatFileSize(cloudFile.getFileSize()));
        }

        // The selected flag is kept in sync with the file even though this view is hidden at the
        // end of the method. The icon below is always chosen by resource type, with no extension
        // fallback.
        final ImageView contact_select = helper.getView(CloudIds.selectView);
        /* 选择框 */
        contact_select.setSelected(cloudFile.isSelected());
        /* 图标 */
        helper.setImageResource(CloudIds.fileIcon, CommonUtils.INSTANCE.iconResIdForType(cloudFile.getResourceType()));
        /* 更多 */
        helper.setGone(CloudIds.moreView, true);

        // Status 1 shows the status text and a looping Lottie animation, and status 3 shows the
        // result message in the failure color with a failure image. Any other status hides both,
        // clears the text and enables the row. In BaseViewHolder, setGone(id, true) shows a view
        // and false makes it gone.
        if (cloudFile.getTransStatus() == 1) {
            /* 传输状态 */
            helper.setGone(CloudIds.transferStatusText, true);
            /* 传输动画 */
            helper.setGone(CloudIds.transferStatusIcon, true);
            /* 选择框 */
            helper.setGone(CloudIds.selectView, false);
            /* 传输状态 */
            helper.setText(CloudIds.transferStatusText, CloudStrings.transferring);
            /* 传输状态的颜色 */
            helper.setTextColor(CloudIds.transferStatusText, androidx.core.content.res.ResourcesCompat.getColor(mContext.getResources(), CloudColors.transferring, null));

            LottieAnimationView lottieAnimationView = helper.getView(CloudIds.transferStatusIcon);
            // Loads the animation asset by file name and loops it while the row shows status 1.
            lottieAnimationView.setAnimation("transform.json");
            lottieAnimationView.playAnimation();
            lottieAnimationView.loop(true);

        } else if (cloudFile.getTransStatus() == 3) {
            /* 传输状态 */
            helper.setGone(CloudIds.transferStatusText, true);
            /* 传输动画 */
            helper.setGone(CloudIds.transferStatusIcon, true);
            /* 选择框 */
            helper.setGone(CloudIds.selectView, false);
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
            helper.setGone(CloudIds.selectView, true);
            /* 传输状态 */
            helper.setText(CloudIds.transferStatusText, "");
            /* 各行各项可以点击 */
            helper.itemView.setEnabled(true);
        }
        // Runs after every branch, so the select view is gone in all cases, overriding the
        // visibility each branch set above.
        contact_select.setVisibility(View.GONE);
    }
}
