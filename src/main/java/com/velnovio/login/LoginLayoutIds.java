/*
 * Gives the SMS login screen's layout resource id a second name.
 */
package com.velnovio.login;

public final class LoginLayoutIds {

    public static final int smsLoginLayout = R.layout.activity_sms_login;
}
