/*
 * A multi-type RecyclerView adapter over CloudDiverFile items. Each item's getItemType value
 * selects the registered provider whose viewType matches, such as 99 for the placeholder row.
 */
package com.velnovio.cloud.adapter;

import com.chad.library.adapter.base.MultipleItemRvAdapter;
import com.velnovio.data_module.enitiy.CloudDiverFile;

import java.util.List;

public class CloudFileAdapter3 extends MultipleItemRvAdapter {

    public CloudFileAdapter3(List<CloudDiverFile> data) {
        super(data);
        // finishInitialize has to run after super, so registerItemProvider has registered the
        // providers before any row is bound.
        finishInitialize();
    }

    @Override
    public void registerItemProvider() {
        mProviderDelegate.registerProvider(new FileTitleProvider());
        mProviderDelegate.registerProvider(new CloudFileEmptyProvider(this));
    }

    @Override
    protected int getViewType(Object item) {
        return getViewType((CloudDiverFile) item);
    }

    protected int getViewType(CloudDiverFile cloudDiverFile) {
        return cloudDiverFile.getItemType();
    }
}
