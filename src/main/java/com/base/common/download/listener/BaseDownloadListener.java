/*
 * Implements DownloadListener's four callbacks by writing each event and its arguments to DebugLog
 * under the tag BaseDownloadListener. This gives subclasses a logging default, and they override
 * only the events they act on.
 */
package com.base.common.download.listener;

import com.base.common.download.bean.DownloadInfo;
import com.velnovio.base.log.DebugLog;

public class BaseDownloadListener implements DownloadListener {
  @Override
  public void onComplete(DownloadInfo downloadInfo) {
    DebugLog.log(
        "BaseDownloadListener",
        "completed(downloadInfo=" + downloadInfo + ")");
  }

  @Override
  public void onError(DownloadInfo downloadInfo, Throwable e) {
    DebugLog.log(
        "BaseDownloadListener",
        "error(downloadInfo=" + downloadInfo + ",e=" + e + ")");
  }

  @Override
  public void onProgress(
      DownloadInfo downloadInfo, int soFarBytes) {
    // This event carries only the bytes received so far; unlike onConnected it gets no total.
    DebugLog.log(
        "BaseDownloadListener",
        "progress(downloadInfo=" + downloadInfo
            + ",progress=" + soFarBytes
            + ")");
  }

  @Override
  public void onConnected(
      DownloadInfo downloadInfo, int soFarBytes, int totalBytes) {
    // The connection event is logged with the word started, together with both byte counts.
    DebugLog.log(
        "BaseDownloadListener",
        "started(downloadInfo=" + downloadInfo
            + ",soFarBytes=" + soFarBytes
            + ",totalBytes="+ totalBytes
            + ")");
  }
}
