package com.jalnelia.aclass.activity;

import com.velnovio.data_module.ResultBuilder;

import kotlin.jvm.functions.l;

/**
 * Bridges a Kotlin one-argument function to StartupActivity, passing a ResultBuilder to
 * passwordBuilderCallback.
 */
public final class StartupResultCallback implements l {
    public final StartupActivity activity;

    public StartupResultCallback(StartupActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Object g(Object p) {
        this.activity.passwordBuilderCallback((ResultBuilder) p);
        return null;
    }
}
