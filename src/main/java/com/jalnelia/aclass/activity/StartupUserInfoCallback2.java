package com.jalnelia.aclass.activity;

import com.velnovio.data_module.enitiy.UserInfo;

import kotlin.jvm.functions.l;

/**
 * Bridges a Kotlin one-argument function to StartupActivity, passing a UserInfo to
 * loginSuccessCallback.
 */
public final class StartupUserInfoCallback2 implements l {
    public final StartupActivity activity;

    public StartupUserInfoCallback2(StartupActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Object g(Object p) {
        this.activity.loginSuccessCallback((UserInfo) p);
        return null;
    }
}
