/*
 * Contract for reading the build number and build channel as strings.
 */
package com.velnovio.proxy;

public interface BuildInfo {
    String getBuildNumber();
    String getBuildChannel();
}
