/*
 * View ids used by the privacy dialog (its text and its agree and disagree buttons) and by a
 * fragment container.
 */
package com.velnovio.login;

public final class LoginViewIds {

    public static final int fragmentContainer = R.id.fragment_container;
    public static final int agreementText = R.id.privacy_agreement_text;
    public static final int agreeButton = R.id.privacy_agree;
    public static final int disagreeButton = R.id.privacy_disagree;
}
