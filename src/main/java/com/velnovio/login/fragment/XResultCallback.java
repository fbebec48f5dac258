/*
 * Adapts SmsLoginFragment.observeLoginResult to a one-argument Kotlin function; the argument is
 * cast to ResultBuilder, so a non-null value of another type throws ClassCastException.
 */
package com.velnovio.login.fragment;

import com.velnovio.data_module.ResultBuilder;

import kotlin.jvm.functions.Function1;

public final class XResultCallback implements Function1 {
    public final SmsLoginFragment handler;
    
    public XResultCallback(SmsLoginFragment handler) {
        super();
        this.handler = handler;
    }
    
    @Override
    public final Object invoke(Object arg) {
        handler.observeLoginResult((ResultBuilder)arg);
        return null;
    }
}
