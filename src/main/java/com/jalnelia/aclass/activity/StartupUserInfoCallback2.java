/*
 * Kotlin one-argument callback that casts its argument to UserInfo, hands it to
 * StartupActivity.loginSuccessCallback and returns null; an argument of another type throws
 * ClassCastException.
 */
package com.jalnelia.aclass.activity;

import com.velnovio.data_module.enitiy.UserInfo;

import kotlin.jvm.functions.Function1;

public final class StartupUserInfoCallback2 implements Function1 {
    public final StartupActivity activity;

    public StartupUserInfoCallback2(StartupActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object p) {
        this.activity.loginSuccessCallback((UserInfo) p);
        return null;
    }
}
