/*
 * Kotlin one-argument callback that casts its argument to ResultBuilder, hands it to
 * MainActivity.onResultBuilder and returns null; an argument of another type throws
 * ClassCastException.
 */
package com.jalnelia.aclass.activity;

import com.velnovio.data_module.ResultBuilder;

import kotlin.jvm.functions.Function1;

public final class MainActivityResultCallback implements Function1 {
    public final MainActivity activity;

    public MainActivityResultCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object p) {
        this.activity.onResultBuilder((ResultBuilder) p);
        return null;
    }
}
