/*
 * String resource ids for the two agreements: the short labels, and the titles for the pages that
 * show them.
 */
package com.velnovio.login;

public final class LoginStrings {

    public static final int userAgreementLabel = R.string.str_user_agreement;
    public static final int privacyAgreementLabel = R.string.str_privacy_agreement;
    public static final int userAgreementTitle = R.string.str_user_title;
    public static final int privacyAgreementTitle = R.string.str_privacy_title;
}
