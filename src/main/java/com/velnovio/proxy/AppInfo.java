package com.velnovio.proxy;

/**
 * Gives the app's version and name as strings.
 */
public interface AppInfo {
    String getAppVersion();
    String getAppName();
}
