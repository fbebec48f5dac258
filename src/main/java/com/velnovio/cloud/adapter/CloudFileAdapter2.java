package com.velnovio.cloud.adapter;

import android.view.View;
import android.widget.ImageView;

import com.airbnb.lottie.LottieAnimationView;
import com.base.utils.CommonUtils;
import com.base.utils.FileUtils;
import com.chad.library.adapter.base.b;
import com.chad.library.adapter.base.provider.a;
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
public class CloudFileAdapter2 extends a<CloudDiverFile, b> {
    /**
     * Must not be null, because onSelectClicked calls it unconditionally.
     */
    private ResultListener listener;

    public CloudFileAdapter2(ResultListener listener) {
        this.listener = listener;
    }


    @Override
    public int c() {
        if (ServiceLocator.getInstance().isPad()) {
            return CloudLayouts.itemCloudFilePad;
        } else {
            return CloudLayouts.itemCloudFile;
        }
    }

    @Override
    public int f() {
        // Returns 2, the same value CloudFileStatusProvider.f() returns.
        return 2;
    }

    @Override
    public void a(b helper, final CloudDiverFile cloudFile, int position) {
        helper.j(CloudIds.nameText, cloudFile.getFileName());

        String time = FileUtils.formatTime(cloudFile.getFileCreateTime());
        // Resource type 9 shows only the creation time, without a size.
        if (cloudFile.getResourceType() == 9) {
            /* 创建时间 */
            helper.j(CloudIds.detailText, time);
        } else {
            /* 创建时间  大小 */
            helper.j(CloudIds.detailText, time + "    " + FileUtils.formatFileSize(cloudFile.getFileSize()));
        }

        final ImageView contact_select = helper.c(CloudIds.selectView);
        /* 选择框 */
        contact_select.setSelected(cloudFile.isSelected());

        // Rebound on every bind, so the click always acts on the item currently shown.
        helper.h(CloudIds.selectView, v -> {
            onSelectClicked(cloudFile, v);
        });

        /* 图标 */
        ImageView fileIcon = helper.c(CloudIds.fileIcon);

        // Resource type 0 picks the icon from the extension of getFileUrl(). Any other type picks
        // it by type.
        if (cloudFile.getResourceType() != 0) {
            fileIcon.setImageResource(CommonUtils.INSTANCE.iconResIdForType(cloudFile.getResourceType()));
        } else {
            fileIcon.setImageResource(CommonUtils.INSTANCE.iconResIdForExtension(cloudFile.getFileUrl()));
        }

        /* 更多 */
        helper.l(CloudIds.moreView, true);

        // This is the same view as contact_select, looked up by the same id. Visibility set in the
        // branches below is overridden by the permission check at the end.
        ImageView contact_select2 = helper.c(CloudIds.selectView);
        // Status 1 shows the transferring text and animation. Status 3 shows getTransResultMsg()
        // with the failed colour and icon. Any other value hides both and clears the text.
        if (cloudFile.getTransStatus() == 1) {
            /* 传输状态 */
            helper.l(CloudIds.transferStatusText, true);
            /* 传输动画 */
            helper.l(CloudIds.transferStatusIcon, true);
            /* 选择框 */
            contact_select2.setVisibility(View.VISIBLE);
            /* 传输状态 */
            helper.i(CloudIds.transferStatusText, CloudStrings.transferring);
            /* 传输状态的颜色 */
            helper.k(CloudIds.transferStatusText, androidx.core.content.res.f.a(a_4.getResources(), CloudColors.transferring, null));

            LottieAnimationView lottieAnimationView = helper.c(CloudIds.transferStatusIcon);
            // The animation is loaded by its asset file name.
            lottieAnimationView.setAnimation("transform.json");
            lottieAnimationView.t();
            lottieAnimationView.r(true);

        } else if (cloudFile.getTransStatus() == 3) {
            /* 传输状态 */
            helper.l(CloudIds.transferStatusText, true);
            /* 传输动画 */
            helper.l(CloudIds.transferStatusIcon, true);
            /* 选择框 */
            contact_select2.setVisibility(View.VISIBLE);
            /* 传输结果 */
            helper.j(CloudIds.transferStatusText, cloudFile.getTransResultMsg());
            /* 传输状态的颜色 */
            helper.k(CloudIds.transferStatusText, androidx.core.content.res.f.a(a_4.getResources(), CloudColors.transferFailed, null));
            helper.g(CloudIds.transferStatusIcon, CloudImageIds.transferFailed);
        } else {
            /* 传输状态 */
            helper.l(CloudIds.transferStatusText, false);
            /* 传输动画 */
            helper.l(CloudIds.transferStatusIcon, false);
            /* 选择框 */
            contact_select2.setVisibility(View.VISIBLE);
            /* 传输状态 */
            helper.j(CloudIds.transferStatusText, "");
            /* 各行各项可以点击 */
            helper.itemView.setEnabled(true);
        }

        /* 有操作权限时显示标识图标 */
        if (cloudFile.getPermDelete() == 1 || cloudFile.getPermMove() == 1 ||
                cloudFile.getPermRename() == 1) {
            // Delete, move or rename permission keeps the view visible and replaces its image with
            // the editable mark. Otherwise it is hidden, whatever transStatus chose.
            contact_select2.setVisibility(View.VISIBLE);
            contact_select2.setImageResource(CloudImageIds.editableMark);
        } else {
            contact_select2.setVisibility(View.GONE);
        }


    }


    /**
     * Returns the list's own element that equals the search item, not the search item. It returns
     * null for a null list or no match. Elements must not be null, since equals() is called on
     * each one.
     */
    public static CloudDiverFile findMatchingFile(List<CloudDiverFile> cloudFileList, CloudDiverFile cloudFileSearch) {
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
     * The view is toggled first, then the new state is stored in the item, then the listener is
     * told. So the listener sees the item already updated.
     */
    private void onSelectClicked(CloudDiverFile cloudFile, View v) {
        v.setSelected(!v.isSelected());
        //将选中状态存储到数据中并通知监听器
        cloudFile.setSelected(v.isSelected());
        listener.onResult(cloudFile, v.isSelected());
    }

}
