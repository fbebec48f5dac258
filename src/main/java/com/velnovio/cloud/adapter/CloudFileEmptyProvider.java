/*
 * A placeholder row for view type 99 that only supplies a pad or phone layout through the feature
 * toggle. convert binds nothing, and the constructor ignores the adapter passed in.
 */
package com.velnovio.cloud.adapter;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.MultipleItemRvAdapter;
import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.velnovio.cloud.CloudLayouts;
import com.velnovio.proxy.ServiceLocator;

/***
 * 占位提供者
 */
public class CloudFileEmptyProvider extends BaseItemProvider {

    public CloudFileEmptyProvider(MultipleItemRvAdapter adapter) {
    }

    @Override
    public int layout() {
        if (ServiceLocator.getFeatureToggle().isActive()) {
            return CloudLayouts.itemCloudPlaceholderPad;
        } else {
            return CloudLayouts.itemCloudPlaceholder;
        }
    }

    @Override
    public int viewType() {
        // Items whose getItemType returns 99 are routed here.
        return 99;
    }

    @Override
    public void convert(BaseViewHolder baseViewHolder, Object o, int i) {

    }
}
