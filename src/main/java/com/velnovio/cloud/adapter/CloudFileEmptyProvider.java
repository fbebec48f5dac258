package com.velnovio.cloud.adapter;

import com.chad.library.adapter.base.b;
import com.chad.library.adapter.base.d;
import com.chad.library.adapter.base.provider.a;
import com.velnovio.cloud.CloudLayouts;
import com.velnovio.proxy.ServiceLocator;

/***
 * 占位提供者
 */
public class CloudFileEmptyProvider extends a {

    /**
     * The adapter argument is not used.
     */
    public CloudFileEmptyProvider(d adapter) {
    }

    @Override
    public int c() {
        if (ServiceLocator.getInstance().isPad()) {
            return CloudLayouts.itemCloudPlaceholderPad;
        } else {
            return CloudLayouts.itemCloudPlaceholder;
        }
    }

    @Override
    public int f() {
        // Returns 99, distinct from the 1 and 2 used by the other providers.
        return 99;
    }

    /**
     * Nothing is bound, so the item is only the placeholder layout.
     */
    @Override
    public void a(b baseViewHolder, Object o, int i) {

    }
}
