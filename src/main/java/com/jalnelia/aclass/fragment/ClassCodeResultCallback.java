/*
 * Adapts a one-argument Kotlin function to ClassCodeFragment: invoke casts its argument to
 * ResultBuilder, passes it to bindResult2 and returns null.
 */
package com.jalnelia.aclass.fragment;

import com.velnovio.data_module.ResultBuilder;

import kotlin.jvm.functions.Function1;

public final class ClassCodeResultCallback implements Function1 {
    public final ClassCodeFragment handler;

    public ClassCodeResultCallback(ClassCodeFragment handler) {
        this.handler = handler;
    }

    @Override
    public final Object invoke(Object result) {
        handler.bindResult2((ResultBuilder) result);
        return null;
    }
}
