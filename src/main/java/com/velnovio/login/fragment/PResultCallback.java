/*
 * Adapts ResetPasswordFragment.observeReset to a one-argument Kotlin function; the argument is
 * cast to ResultBuilder, so a non-null value of another type throws ClassCastException.
 */
package com.velnovio.login.fragment;

import com.velnovio.data_module.ResultBuilder;

import kotlin.jvm.functions.Function1;

public final class PResultCallback implements Function1 {
    public final ResetPasswordFragment handler;
    
    public PResultCallback(ResetPasswordFragment handler) {
        super();
        this.handler = handler;
    }
    
    @Override
    public final Object invoke(Object arg) {
        handler.observeReset((ResultBuilder)arg);
        return null;
    }
}
