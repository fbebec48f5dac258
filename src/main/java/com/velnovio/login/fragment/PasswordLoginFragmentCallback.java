/*
 * Wraps PasswordLoginFragment.onLoginCallback as a Kotlin Function0, so
 * PrivacyCheckView.runIfChecked can call it. invoke returns that method's null Unit result.
 */
package com.velnovio.login.fragment;

import kotlin.jvm.functions.Function0;

public final class PasswordLoginFragmentCallback implements Function0 {
    public final PasswordLoginFragment fragment;
    public PasswordLoginFragmentCallback(PasswordLoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final Object invoke() {
        return fragment.onLoginCallback();
    }
}
