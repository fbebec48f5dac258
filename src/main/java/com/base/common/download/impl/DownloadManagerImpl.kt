/*
 * Implements IDownloadManager on the FileDownloader library. init installs FileDownloader with a
 * connection factory built on the shared Retrofit client. Every start call ends in
 * startDownloadWithOptions, which builds a task, registers the caller's listener (or a no-op one)
 * under the task id, and starts it. The callbacks look the listener up by id: connected and
 * progress leave it registered, while completed, error and paused remove it, so each listener gets
 * at most one final call. Each callback fills a pooled DownloadInfo and releases it right after,
 * so listeners must not keep that object.
 */
package com.base.common.download.impl

import android.app.Application
import android.content.Context
import androidx.core.util.Pools
import com.base.common.download.bean.DownloadInfo
import com.base.common.download.listener.DownloadListener
import com.base.common.download.listener.NoOpDownloadListener
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadSampleListener
import com.liulishuo.filedownloader.FileDownloader
import com.velnovio.base.log.DebugLog
import com.velnovio.data_module.BaseRetrofitClient

class DownloadManagerImpl : IDownloadManager {

    /**
     * Keyed by task id; entries are removed by cancel(id) or when a task completes, errors or
     * is paused.
     */
    var listeners = mutableMapOf<Int, DownloadListener>()
        private set
    /**
     * Keeps up to 10 spare instances. acquire returns null when the pool is empty, and createInfo
     * then allocates a new one.
     */
    var sPool = Pools.SynchronizedPool<DownloadInfo>(10)
        private set

    private fun createInfo(task: BaseDownloadTask?): DownloadInfo {
        return (sPool.acquire() ?: DownloadInfo()).apply {
            // Fields are overwritten only for a non-null task. With a null task, a reused instance
            // keeps the values from its previous use.
            task?.let {
                downloadUrl = it.url;
                // A null tag becomes the text "null" through Kotlin's nullable toString.
                downloadTag = it.tag.toString();
                filePath = it.path;
                downloadId = it.id;
            }
        }
    }

    override fun startDownload(url: String?, path: String?, listener: DownloadListener?): Int? {
        // The path doubles as the tag.
        return enqueue(url, path, path, listener)
    }

    override fun startDownloadWithOptions(
        url: String?,
        path: String?,
        tag: String?,
        force: Boolean,
        listener: DownloadListener?
    ): Int? {
        val baseDownloadTask = FileDownloader.getImpl().create(url)
            .setPath(path)
            .setTag(tag)
            .setForceReDownload(force)
            .setCallbackProgressMinInterval(200)
            .setListener(object : FileDownloadSampleListener() {

                override fun error(task: BaseDownloadTask?, e: Throwable) {
                    super.error(task, e)
                    val info = createInfo(task)
                    DebugLog.log("Ashby","error文件下载地址:" + path)
                    // Removing before calling means a later callback for this id finds no
                    // listener. A null task id simply matches nothing.
                    listeners.remove(task?.id)?.onError(info, e)
                    info?.let { sPool.release(it) }
                }

                override fun warn(task: BaseDownloadTask?) {
                    super.warn(task)
                }

                override fun paused(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
                    super.paused(task, soFarBytes, totalBytes)
                    val info = createInfo(task)
                    // A pause is reported as an error with the message "FileDownload paused".
                    // cancel(id) has already removed the listener by then, so only cancelAll
                    // pauses reach it.
                    listeners.remove(task?.id)?.onError(info, Throwable("FileDownload paused"))
                    info?.let { sPool.release(it) }
                }

                override fun connected(
                    task: BaseDownloadTask?,
                    etag: String?,
                    isContinue: Boolean,
                    soFarBytes: Int,
                    totalBytes: Int
                ) {
                    super.connected(task, etag, isContinue, soFarBytes, totalBytes)
                    val info = createInfo(task)
                    listeners[task?.id]?.onConnected(info, soFarBytes, totalBytes)
                    info?.let { sPool.release(it) }
                }

                override fun completed(task: BaseDownloadTask?) {
                    super.completed(task)

                    val info = createInfo(task)
                    listeners.remove(task?.id)?.onComplete(info)
                    info?.let { sPool.release(it) }
                }

                override fun progress(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
                    super.progress(task, soFarBytes, totalBytes)

                    val info = createInfo(task)
                    // For example, 512 of 2048 bytes gives 25. If totalBytes is 0, the float
                    // division gives NaN or Infinity, which toInt turns into 0 or Int.MAX_VALUE.
                    val progress = ((soFarBytes.toFloat() / totalBytes) * 100).toInt()
                    listeners[task?.id]?.onProgress(info, progress)
                    info?.let { sPool.release(it) }
                }
            }
            )


        // The listener is registered before start, so even the earliest callback finds it by task
        // id.
        if (listener != null) {
            listeners.put(baseDownloadTask.id, listener);
        } else {
            listeners.put(baseDownloadTask.id, NoOpDownloadListener());
        }
        baseDownloadTask.start()
        return baseDownloadTask.id
    }

    override fun init(context: Context) {
        FileDownloader.setupOnApplicationOnCreate(context.applicationContext as Application?)
            .connectionCreator(DownloadConnectionFactory(BaseRetrofitClient.getSharedClient()))
    }

    override fun enqueue(url: String?, path: String?, tag: String?, listener: DownloadListener?): Int? {
        // Downloads queued this way never force a re-download.
        return startDownloadWithOptions(url, path, tag, false, listener)
    }

    override fun cancelAll() {
        // Each paused task then triggers the paused callback, which removes its listener and
        // reports onError.
        FileDownloader.getImpl().pauseAll()
    }

    override fun cancel(id: Int) {
        FileDownloader.getImpl().pause(id);
        // The listener is removed here at once; cancelAll relies on the paused callbacks.
        listeners.remove(id);
    }

}
