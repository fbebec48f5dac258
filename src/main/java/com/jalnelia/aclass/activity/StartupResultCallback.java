/*
 * Kotlin one-argument callback that casts its argument to ResultBuilder, hands it to
 * StartupActivity.passwordBuilderCallback and returns null; an argument of another type throws
 * ClassCastException.
 */
package com.jalnelia.aclass.activity;

import com.velnovio.data_module.ResultBuilder;

import kotlin.jvm.functions.Function1;

public final class StartupResultCallback implements Function1 {
    public final StartupActivity activity;

    public StartupResultCallback(StartupActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object p) {
        this.activity.passwordBuilderCallback((ResultBuilder) p);
        return null;
    }
}
