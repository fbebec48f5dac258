/*
 * Gives two of this module's color resource ids other names; the values are resource ids, not
 * colors.
 */
package com.velnovio.login;

public final class LoginColors {

    public static final int eyeProtectColor = R.color.eye_protect_color;
    public static final int linkColor = R.color.privacy_link_color;
}
