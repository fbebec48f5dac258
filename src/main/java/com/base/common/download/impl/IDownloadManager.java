/*
 * Contract of the download manager: init it with a Context, then start tasks. Each task reports to
 * a DownloadListener and returns a task id for cancel, while cancelAll stops every task.
 */
package com.base.common.download.impl;

import android.content.Context;

import com.base.common.download.listener.DownloadListener;

public interface IDownloadManager {
  /**
   * Shared marker instance of the private-constructor holder.
   */
  NoOpHolder NO_OP_HOLDER = NoOpHolder.INSTANCE;

  final class NoOpHolder {

    static final NoOpHolder INSTANCE = new NoOpHolder();

    private NoOpHolder() {
    }
  }

  void init(Context context);

    /**
     * Integer return type, so a task id may be null.
     */
    Integer startDownloadWithOptions(
      String url, String targetPath, String tag, boolean overwriteDst,
      DownloadListener listener);

    /**
     * Each call returns a task id, which is what cancel takes.
     */
    Integer startDownload(String url, String targetPath, DownloadListener listener);

    /** 指定保存到文件路径 */
    Integer enqueue(String url, String targetPath, String tag, DownloadListener listener);

    /**
     * Takes the id a start method returned; because the parameter is an int, a null id cannot be
     * passed.
     */
    void cancel(int taskId);

    void cancelAll();

}
