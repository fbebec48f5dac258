/*
 * Empty implementation of every DownloadListener event, including the defaulted ones, so a
 * subclass overrides only what it uses, for example onComplete alone.
 */
package com.base.common.download.listener;

import com.base.common.download.bean.DownloadInfo;

/**
 * Listener whose every event does nothing; subclasses override the events they need.
 */
public class NoOpDownloadListener implements DownloadListener {
    @Override
    public void onError(DownloadInfo info, Throwable e) {
    }

    @Override
    public void onComplete(DownloadInfo info) {
    }

    @Override
    public void onConnected(DownloadInfo info, int soFarBytes, int totalBytes) {
    }

    @Override
    public void onProgress(DownloadInfo info, int progress) {
    }
}
