/*
 * Kotlin one-argument callback that casts its argument to ClientUrlConfig, hands it to
 * MainActivity.onClientUrlConfig and returns null; an argument of another type throws
 * ClassCastException.
 */
package com.jalnelia.aclass.activity;

import com.velnovio.data_module.enitiy.ClientUrlConfig;

import kotlin.jvm.functions.Function1;

public final class MainActivityClientUrlCallback implements Function1 {
    public final MainActivity activity;

    public MainActivityClientUrlCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object p) {
        this.activity.onClientUrlConfig((ClientUrlConfig) p);
        return null;
    }
}
