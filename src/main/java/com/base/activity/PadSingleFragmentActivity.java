/*
 * Tablet variant of the single-fragment host, registered under its own route, that supplies the
 * design screen size for CustomAdaptSize scaling.
 */
package com.base.activity;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.velnovio.proxy.ServiceLocator;

@Route(path = "/pxx_c/activity/FgtActivityForHD")
public class PadSingleFragmentActivity extends SingleFragmentActivity implements CustomAdaptSize {
    @Override
    public float getScreenSizeInDp() {
        // When the feature toggle is active the design screen is 768 dp, otherwise 375 dp.
        if (ServiceLocator.getFeatureToggle().isActive()) {
            return 768;
        } else {
            return 375;
        }
    }

    @Override
    public boolean isScreenBaseOnWidth() {
        return false;
    }
}
