/*
 * UploadCallback base with an empty onSuccess, leaving subclasses to implement onProgress with a
 * file path and a percent.
 */
package com.base.common;

public abstract class AbstractProgressListener implements UploadCallback {
    @Override
    public void onSuccess(String str) {
    }

    abstract public void onProgress(String absolutePath, float percent);
}
