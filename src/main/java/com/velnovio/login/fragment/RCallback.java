/*
 * Adapts ResetPasswordFragment.resetSmsTimer to a one-argument Kotlin function, passing the
 * argument on uncast and always returning null.
 */
package com.velnovio.login.fragment;

import kotlin.jvm.functions.Function1;

public final class RCallback implements Function1 {
    public final ResetPasswordFragment handler;
    
    public RCallback(ResetPasswordFragment handler) {
        super();
        this.handler = handler;
    }
    
    @Override
    public final Object invoke(Object arg) {
        handler.resetSmsTimer(arg);
        return null;
    }
}
