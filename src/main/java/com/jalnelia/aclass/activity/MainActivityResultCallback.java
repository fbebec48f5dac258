package com.jalnelia.aclass.activity;

import com.velnovio.data_module.ResultBuilder;

import kotlin.jvm.functions.l;

/**
 * Bridges a Kotlin one-argument function to MainActivity so a ResultBuilder reaches
 * onResultBuilder.
 */
public final class MainActivityResultCallback implements l {
    public final MainActivity activity;

    public MainActivityResultCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Object g(Object p) {
        this.activity.onResultBuilder((ResultBuilder) p);
        return null;
    }
}
