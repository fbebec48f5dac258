/*
 * Callback set for one download task. Only error and completion must be handled, because
 * connection and progress default to doing nothing.
 */
package com.base.common.download.listener;

import com.base.common.download.bean.DownloadInfo;

/**
 * Events of one download task. A pause is reported through onError; onConnected gives the bytes
 * already there and the total, onProgress a percentage.
 */
public interface DownloadListener {
    void onError(DownloadInfo info, Throwable e);

    void onComplete(DownloadInfo info);

    default void onConnected(DownloadInfo info, int soFarBytes, int totalBytes) {
    }

    default void onProgress(DownloadInfo info, int progress) {
    }
}
