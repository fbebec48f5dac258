/*
 * Exposes the eye-protection colour resource id as a constant; BaseActivity.eyeProtectColor
 * returns it.
 */
package com.velnovio.framework;

public final class FrameworkResourceIds {

    public static final int eyeProtectColorId = R.color.eye_protect_color;
}
