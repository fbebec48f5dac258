/*
 * Binds one menu row on the "mine" screen and routes its click by item type. bind stores the item
 * and sets the icon and name. For the cache and institution rows it also starts a background task
 * through ThreadUtils.submit2. Those tasks do the slow work off the main thread and hand view
 * updates back through postIfAttached. Clearing the cache starts a fresh size calculation and then
 * shows a toast.
 */
package com.jalnelia.aclass.adapter.holder;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.base.activity.SingleFragmentActivity;
import com.base.common.extensions.ArouterExtensions;
import com.base.utils.ToastUtils;
import com.jalnelia.aclass.fragment.MineFragment;
import com.jalnelia.aclass.utils.CacheManager;
import com.jalnelia.aclass.utils.FileUtils;
import com.jalnelia.aclass.utils.PxxAppCacheManager;
import com.common.entity.MineMenuItem;
import com.luck.picture.lib.R;
import com.velnovio.data_module.api.UserInfoProvider;
import com.velnovio.proxy.ServiceLocator;
import com.velnovio.utils.ThreadUtils;

public class MineItemViewHolder extends BaseViewHolder {

    /**
     * Set by bind and read by the click listener, so bind must run before the row can be clicked.
     */
    MineMenuItem item;

    public MineItemViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(item.getType());
            }
        });
    }

    private void loadInstitutionInfo() {
        ThreadUtils.submit2(() -> refreshInstitution());
    }

    private void loadCacheSize() {
        ThreadUtils.submit2(() -> updateCacheSize());
    }

    private void clearCacheAsync() {
        ThreadUtils.submit2(() -> clearCache());
    }

    /**
     * Each listed type maps to one route or action, and other types do nothing. The institutions
     * page is opened for a result with request code 888.
     */
    private void onItemClick(MineFragment.ItemType itemType) {
        switch (itemType) {
            case INSTITUTIONS:
                ArouterExtensions.navigationForResult(ARouter.getInstance(), context, "/pxx/INSTITUTIONS", 888);
                break;
            case MONITOR:
                ArouterExtensions.navigate(ARouter.getInstance(), context, "/pxx/PARENT_MONITOR");
                break;
            case SETTING:
                ArouterExtensions.navigate(ARouter.getInstance(), context, "/pxx/SETTING");
                break;
            case ABOUT_US:
                ArouterExtensions.navigate(ARouter.getInstance(), context, "/pxx/ABOUT_US");
                break;
            case CLEAR_CACHE:
                clearCacheAsync();
                break;
            case TOUPING:
                // The brand monitor page receives "TOUPIN" under the "brand" key in its fragment
                // arguments.
                Bundle bundle = new Bundle();
                bundle.putString("brand", "TOUPIN");
                SingleFragmentActivity.startFragmentWithArgs(context, "/pxx/BRAND_MONITOR", bundle);
                break;
            default:
                break;
        }
    }

    private void setCacheSizeText(long size) {
        setText2(R.id.right_text, FileUtils.formatSize(size));
    }

    /**
     * Runs on the background thread. The size is computed before the context check, and the text
     * is then set on the main thread through itemView.post.
     */
    private void updateCacheSize() {
        long cacheSize = CacheManager.calcCacheSize();
        if (context == null) {
            return;
        }
        postIfAttached(() -> setCacheSizeText(cacheSize));
    }

    private void showClearCacheToast() {
        if (context != null)
            ToastUtils.INSTANCE.showToastResourceDuration(context, R.string.str_clear_cache_ok, 0);
    }


    /**
     * Order: delete the cached files, start another background size calculation, then post the
     * toast. Because the size refresh is a separate task, the toast can appear before the new size
     * is shown.
     */
    private void clearCache() {
        PxxAppCacheManager.INSTANCE.clearCache(getItemView().getContext());
        loadCacheSize();
        if (context == null) {
            return;
        }
        postIfAttached(() -> showClearCacheToast());
    }

    /**
     * Hides the whole row when the organisation name is null or empty. Otherwise it shows the row
     * with the name as the right-hand text.
     */
    private void applyInstitution() {
        if (TextUtils.isEmpty(ServiceLocator.getService(UserInfoProvider.class).getUserInfo().getOrgName())) {
            itemView.setVisibility(View.GONE);
        } else {
            itemView.setVisibility(View.VISIBLE);
            setText2(R.id.right_text, ServiceLocator.getService(UserInfoProvider.class).getUserInfo().getOrgName());
        }
    }

    private void refreshInstitution() {
        if (context == null) {
            return;
        }
        postIfAttached(() -> applyInstitution());
    }

    public void setItemName(int res) {
        setText2(R.id.item_name, context.getResources().getString(res));
    }

    public void rebind() {
        bind(item);
    }

    /**
     * View.post queues the task on the main thread, so view changes requested by background tasks
     * run on the UI thread.
     */
    public void postIfAttached(Runnable task) {
        if (context != null) {
            itemView.post(task);
        }
    }

    /**
     * Only the CLEAR_CACHE and INSTITUTIONS types start background loads. rebind repeats this call
     * with the stored item to refresh those values.
     */
    public void bind(MineMenuItem e) {
        this.item = e;
        setItemIcon(e.getIcon());
        setItemName(e.getName());
        if (e.getType() == MineFragment.ItemType.CLEAR_CACHE) {
            loadCacheSize();
        }
        if (e.getType() == MineFragment.ItemType.INSTITUTIONS) {
            loadInstitutionInfo();
        }
        if (!e.isLine()) {
            setVisibility2(R.id.view_line, View.GONE);
        }
    }

    public void setItemIcon(int iconRes) {
        setImage(R.id.item_icon, iconRes);
    }
}
