/*
 * Returns a folder name only; the caller adds the external storage root.
 */
package com.velnovio.proxy;

/**
 * Names the app's folder under external storage.
 */
public interface AppFolderConfig {
    String getRootFolderName();
}
