package com.velnovio.proxy;

/**
 * Builds the full address of an agreement page from its name.
 */
public interface UrlBuilder {
    String buildAgreementUrl(String userAgreement);
}
