/*
 * Adapts SmsLoginFragment.observeLogin to a one-argument Kotlin function; the argument is cast to
 * ResultBuilder, so a non-null value of another type throws ClassCastException.
 */
package com.velnovio.login.fragment;

import com.velnovio.data_module.ResultBuilder;

import kotlin.jvm.functions.Function1;

public final class RResultCallback implements Function1 {
    public final SmsLoginFragment handler;
    
    public RResultCallback(SmsLoginFragment handler) {
        super();
        this.handler = handler;
    }
    
    @Override
    public final Object invoke(Object arg) {
        handler.observeLogin((ResultBuilder)arg);
        return null;
    }
}
