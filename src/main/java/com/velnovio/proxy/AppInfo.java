package com.velnovio.proxy;

/**
 * Gives the app's share folder and root folder paths.
 */
public interface AppInfo {
    String getShareDirPath();
    String getRootPath();
}
