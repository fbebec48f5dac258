/*
 * Adapts SmsLoginActivity.onUserLoaded to a Kotlin Function1 used as the login success handler;
 * invoke casts its argument to UserInfo, so any other type throws ClassCastException.
 */
package com.velnovio.login.activity;

import com.velnovio.data_module.enitiy.UserInfo;

import kotlin.jvm.functions.Function1;

public final class LoginUserCallback implements Function1 {

    public final SmsLoginActivity activity;

    public LoginUserCallback(SmsLoginActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object userInfo) {
        return this.activity.onUserLoaded((UserInfo) userInfo);
    }
}
