/*
 * Gives the privacy dialog's layout resource id a second name, next to LoginLayoutIds.
 */
package com.velnovio.login;

public final class LoginLayouts {

    public static final int privacyDialog = R.layout.dialog_privacy;
}
