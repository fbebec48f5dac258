/*
 * Callbacks for one download. Only success and failure must be handled; onStart, onProgress and
 * onFinish may be left empty.
 */
package com.jalnelia.aclass.utils.downloadfile;

/**
 * Stages of one download, called on the thread that created the DownloadManager.
 */
public interface DownloadListener {

    default void onStart() {
    }

    default void onProgress(int progress) {
    }

    void onSuccess(String filePath);

    void onFailure();

    default void onFinish() {
    }
}
