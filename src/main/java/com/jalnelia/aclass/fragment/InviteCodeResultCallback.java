/*
 * Adapts a one-argument Kotlin function to InviteCodeFragment: invoke casts its argument to
 * ResultBuilder, passes it to bindResult and returns null.
 */
package com.jalnelia.aclass.fragment;

import com.velnovio.data_module.ResultBuilder;

import kotlin.jvm.functions.Function1;

public final class InviteCodeResultCallback implements Function1 {
    public final InviteCodeFragment handler;

    public InviteCodeResultCallback(InviteCodeFragment handler) {
        this.handler = handler;
    }

    @Override
    public final Object invoke(Object result) {
        handler.bindResult((ResultBuilder) result);
        return null;
    }
}
