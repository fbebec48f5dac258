/*
 * Supplies the fixed name of the folder that holds the app's files, through the AppFolderConfig
 * interface.
 */
package com.velnovio.impl;

import com.velnovio.proxy.AppFolderConfig;

/**
 * The app keeps its files in a folder named like its other files (pellemex.db, pellemex_log-...).
 */
public class AppFolderConfigImpl implements AppFolderConfig {
    @Override
    public String getRootFolderName() {
        return "pellemex";
    }
}
