/*
 * Holds one settable flag and one screen-size check that is computed on each call. The flag lives
 * only in this instance and starts at true for every new one.
 */
package com.velnovio.impl;

import android.content.res.Configuration;
import android.content.res.Resources;

import com.velnovio.proxy.FeatureToggle;

/**
 * Display switches: enabled is the screen-adaptation (AutoSize) switch the debug menu flips; active is the large-screen
 * (HD, landscape) layout, chosen for devices whose smallest width is at least 600 dp.
 */
public class FeatureToggleImpl implements FeatureToggle {

    /**
     * volatile so a flip made on one thread is seen by reads on any other thread without a lock.
     */
    private volatile boolean enabled = true;

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public boolean isActive() {
        // The system-wide configuration is read afresh on every call, so the answer follows the
        // device's current configuration and does not depend on any activity.
        Configuration configuration = Resources.getSystem().getConfiguration();
        // Smallest width ignores rotation: an 800x1280 dp tablet gives 800 and so true in either
        // orientation, while a 360x640 dp phone gives 360 and so false.
        return configuration.smallestScreenWidthDp >= 600;
    }
}
