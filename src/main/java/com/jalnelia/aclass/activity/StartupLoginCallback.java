/*
 * Kotlin two-argument callback that carries the autoLogin flag, password and account captured at
 * construction; invoke casts its two arguments to Integer and String, passes all five values to
 * StartupActivity.tokenLoginCallback, then returns null.
 */
package com.jalnelia.aclass.activity;

import kotlin.jvm.functions.Function2;

public final class StartupLoginCallback implements Function2 {
    public final StartupActivity activity;
    public final boolean autoLogin;
    public final String password;
    public final String account;

    public StartupLoginCallback(StartupActivity activity, boolean autoLogin, String password, String account) {
        this.activity = activity;
        this.autoLogin = autoLogin;
        this.password = password;
        this.account = account;
    }

    @Override
    public final Object invoke(Object code, Object message) {
        this.activity.tokenLoginCallback(this.autoLogin, this.password, this.account, (Integer) code, (String) message);
        return null;
    }
}
