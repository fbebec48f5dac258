/*
 * dialogWidthDp holds a dimension resource id, not a number of dp; it has to be resolved through
 * Resources.
 */
package com.velnovio.login;

public final class LoginDimens {

    public static final int dialogWidthDp = R.dimen.privacy_dialog_width_unit;
}
