/*
 * Kotlin one-argument function set as the password-login success handler; it casts the result to
 * UserInfo and hands it to StartupActivity.passwordSuccessCallback.
 */
package com.jalnelia.aclass.activity;

import com.velnovio.data_module.enitiy.UserInfo;

import kotlin.jvm.functions.Function1;

public final class StartupUserInfoCallback implements Function1 {
	public final StartupActivity activity;

	public StartupUserInfoCallback(StartupActivity activity) {
		this.activity = activity;
	}

	@Override
	public final Object invoke(Object value) {
		this.activity.passwordSuccessCallback(((UserInfo)value));
		return null;
	}
}
