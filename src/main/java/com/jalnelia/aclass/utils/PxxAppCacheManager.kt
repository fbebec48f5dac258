/*
 * Clears app caches by cancelling all downloads, clearing Glide's disk cache and clearing the pen
 * controller's cache. clearAllCache runs the same steps through runInIO, which matters because
 * Glide's clearDiskCache must not run on the main thread.
 */
package com.jalnelia.aclass.utils

import android.content.Context
import com.base.common.download.DownloadManager
import com.bumptech.glide.Glide
import com.jalnelia.aclass.pen.PenController
import com.velnovio.framework.executors.runInIO

/**
 * 缓存管理
 * 图片缓存
 * 下载文件
 * 杂项
 */
object PxxAppCacheManager {

    fun clearAllCache(context: Context?) {
        runInIO {
            clearCache(context)
        }
    }

    fun clearCache(context: Context?) {
        clearDownloadCache()
        clearGlideDiskCache(context)
        clearMiscCache()
    }

    fun clearMiscCache() {
        PenController.clearCache();
    }

    //清除下载缓存
    fun clearDownloadCache() {
        DownloadManager.cancelAll()
    }

    /**
     * 清除磁盘缓存
     */
    fun clearGlideDiskCache(context: Context?) {
        // A null context skips only the Glide step; downloads and the pen cache are still cleared.
        if (context != null) {
            Glide.get(context).clearDiskCache();
        }
    }




}
