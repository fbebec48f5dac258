package com.jalnelia.aclass.activity;

import com.velnovio.data_module.enitiy.ClientUrlConfig;

import kotlin.jvm.functions.l;

/**
 * Bridges a Kotlin one-argument function to MainActivity so a ClientUrlConfig result reaches
 * onClientUrlConfig.
 */
public final class MainActivityClientUrlCallback implements l {
    public final MainActivity activity;

    public MainActivityClientUrlCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Object g(Object p) {
        this.activity.onClientUrlConfig((ClientUrlConfig) p);
        return null;
    }
}
