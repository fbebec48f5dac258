/*
 * Kotlin one-argument function that autoLogin creates for token login. It holds the auto-login
 * flag, the account and the value from getDisplayName. When invoked, it casts its argument to
 * ResultBuilder and passes all four to StartupActivity.loginBuilderCallback, which sets the
 * success, failure and error handlers.
 */
package com.jalnelia.aclass.activity;

import com.velnovio.data_module.ResultBuilder;

import kotlin.jvm.functions.Function1;

public final class StartupLoginBuilderCallback implements Function1 {
	public final StartupActivity activity;
	public final boolean autoLogin;
	public final String account;
	public final String displayName;

	public StartupLoginBuilderCallback(StartupActivity activity, boolean autoLogin, String account, String displayName) {
		this.activity = activity;
		this.autoLogin = autoLogin;
		this.account = account;
		this.displayName = displayName;
	}

	@Override
	public final Object invoke(Object value) {
		this.activity.loginBuilderCallback(this.autoLogin, this.account, this.displayName, ((ResultBuilder)value));
		return null;
	}
}
