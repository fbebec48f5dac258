/*
 * Adapts SmsLoginFragment.resetSmsTimer to a one-argument Kotlin function, passing the argument on
 * uncast and always returning null.
 */
package com.velnovio.login.fragment;

import kotlin.jvm.functions.Function1;

public final class TCallback implements Function1 {
    public final SmsLoginFragment handler;
    
    public TCallback(SmsLoginFragment handler) {
        super();
        this.handler = handler;
    }
    
    @Override
    public final Object invoke(Object arg) {
        handler.resetSmsTimer(arg);
        return null;
    }
}
