/*
 * Adapts SmsLoginFragment.submitLogin to a Kotlin no-argument function so Kotlin code can trigger
 * it; invoke always returns null.
 */
package com.velnovio.login.fragment;

import kotlin.jvm.functions.Function0;

public final class LAction implements Function0 {
    public final SmsLoginFragment handler;
    
    public LAction(SmsLoginFragment handler) {
        super();
        this.handler = handler;
    }
    
    @Override
    public final Object invoke() {
        handler.submitLogin();
        return null;
    }
}
