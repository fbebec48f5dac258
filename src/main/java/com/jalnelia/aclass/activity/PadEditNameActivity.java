/*
 * Runs the name editor unchanged but scales it by a design height: getScreenSizeInDp picks 768 dp
 * when the feature toggle is active, else 375, and isScreenBaseOnWidth returning false applies
 * that size to the height.
 */
package com.jalnelia.aclass.activity;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.base.activity.CustomAdaptSize;
import com.velnovio.proxy.ServiceLocator;

/**
 * Large-screen (HD) twin of the name editor: the same screen, scaled by a design height.
 */
@Route(path = "/pxx/activity/EditNameActivityForHD")
public class PadEditNameActivity extends EditNameActivity implements CustomAdaptSize {
    @Override
    public float getScreenSizeInDp() {
        return ServiceLocator.getFeatureToggle().isActive() ? 768 : 375;
    }

    @Override
    public boolean isScreenBaseOnWidth() {
        // The design size applies to the screen height.
        return false;
    }
}
