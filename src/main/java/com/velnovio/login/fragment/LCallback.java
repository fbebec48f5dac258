/*
 * Adapts ResetPasswordFragment.showResetSuccess to a one-argument Kotlin function, passing the
 * argument on uncast and always returning null.
 */
package com.velnovio.login.fragment;

import kotlin.jvm.functions.Function1;

public final class LCallback implements Function1 {
    public final ResetPasswordFragment handler;
    
    public LCallback(ResetPasswordFragment handler) {
        super();
        this.handler = handler;
    }
    
    @Override
    public final Object invoke(Object arg) {
        handler.showResetSuccess(arg);
        return null;
    }
}
