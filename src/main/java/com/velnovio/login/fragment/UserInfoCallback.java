/*
 * Adapts SmsLoginFragment.onUserInfo to a one-argument Kotlin function; the argument is cast to
 * UserInfo, so a non-null value of another type throws ClassCastException.
 */
package com.velnovio.login.fragment;

import com.velnovio.data_module.enitiy.UserInfo;

import kotlin.jvm.functions.Function1;

public final class UserInfoCallback implements Function1 {
    public final SmsLoginFragment handler;
    
    public UserInfoCallback(SmsLoginFragment handler) {
        super();
        this.handler = handler;
    }
    
    @Override
    public final Object invoke(Object arg) {
        handler.onUserInfo((UserInfo)arg);
        return null;
    }
}
