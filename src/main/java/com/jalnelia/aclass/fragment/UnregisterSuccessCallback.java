/*
 * Adapts a one-argument Kotlin function to UnregisterFragment: invoke passes its argument
 * unchanged to onUnregisterSuccess and returns null.
 */
package com.jalnelia.aclass.fragment;

import kotlin.jvm.functions.Function1;

public final class UnregisterSuccessCallback implements Function1 {
    public final UnregisterFragment handler;

    public UnregisterSuccessCallback(UnregisterFragment handler) {
        this.handler = handler;
    }

    @Override
    public final Object invoke(Object result) {
        handler.onUnregisterSuccess(result);
        return null;
    }
}
