/*
 * Adapts a one-argument Kotlin function to UnregisterFragment: invoke casts its argument to
 * ResultBuilder, passes it to onUnregisterResult and returns null.
 */
package com.jalnelia.aclass.fragment;

import com.velnovio.data_module.ResultBuilder;

import kotlin.jvm.functions.Function1;

public final class UnregisterResultCallback implements Function1 {
    public final UnregisterFragment handler;

    public UnregisterResultCallback(UnregisterFragment handler) {
        this.handler = handler;
    }

    @Override
    public final Object invoke(Object result) {
        handler.onUnregisterResult((ResultBuilder) result);
        return null;
    }
}
