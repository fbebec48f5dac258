/*
 * Only success is reported; the interface has no failure method.
 */
package com.base.common;

/**
 * Told when an upload has finished, with the uploaded file's path.
 */
public interface UploadCallback {
    void onSuccess(String path);
}
