/*
 * Holds two int ids assigned in a static initializer, so they are not compile-time constants.
 */
package com.velnovio.login;

public final class LoginResourceIds {
    public static final int primaryId;

    public static final int secondaryId;

    static {
        primaryId = 2131951842;
        secondaryId = 2131952353;
    }
}
