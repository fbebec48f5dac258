/*
 * It takes relative paths such as the "/agreement/..." ones that DeviceInfoImpl returns.
 */
package com.velnovio.proxy;

/**
 * Builds the full address of a web page (agreements) from its path on the web server.
 */
public interface UrlBuilder {
    String buildUrl(String path);
}
