/*
 * Downloads every URL in the bean's dataList into the download directory, once DownloadHandlerName
 * has confirmed storage permission. Each URL gets its own DownloadManager download and its own
 * success or failure callback to H5. Running download ids are kept in downloadIds, and the
 * listeners remove an id when its download ends. When a LifecycleOwner context is destroyed, every
 * id still in the set is cancelled.
 */
package com.jalnelia.aclass.web.factory

import android.content.Context
import android.text.TextUtils
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.base.common.download.DownloadManager
import com.base.common.download.bean.DownloadInfo
import com.base.common.download.listener.DownloadListener
import com.base.common.utils.FileUtils
import com.common.entity.DownLoadHandlerBean
import com.luck.picture.lib.R
import com.base.common.web.JsCallback
import java.util.UUID

/**
 * 下载网络图片地址
 */
class DownloadImageUrlHandlerName(context: Context?, bean: DownLoadHandlerBean?, responseCallback: JsCallback) : DownloadHandlerName(context, bean, responseCallback) {

    /**
     * Ids of downloads that have started and not yet completed or failed.
     */
    private val downloadIds = mutableSetOf<Int>()

    override fun handleDownload() {
        bean?.dataList?.forEach { url ->
            var downloadName = url.substring(url.lastIndexOf("/") + 1, url.length)
            if (TextUtils.isEmpty(downloadName)) {
                downloadName = "${UUID.randomUUID()}.jpg"
            }
            // The file name is appended directly, with no separator added.
            val path = FileUtils.getDownloadDir() + downloadName
            val downloadId = DownloadManager.startDownload(url, path, object : DownloadListener {
                override fun onComplete(info: DownloadInfo?) {
                    info?.downloadId?.let { downloadIds.remove(it) }
                    // The code is 0 for both success and failure, so only the message tells them
                    // apart.
                    responseCallback.onCallH5(0, context?.getString(R.string.image_save_album_success) ?: "", "")
                }

                override fun onError(info: DownloadInfo?, e: Throwable?) {
                    info?.downloadId?.let { downloadIds.remove(it) }
                    responseCallback.onCallH5(0, context?.getString(R.string.image_save_album_fail) ?: "", "")
                }
            })
            // A null id is not tracked and so cannot be cancelled on destroy.
            downloadId?.let { downloadIds.add(it) }
            // One observer is added for each URL. With three URLs, onDestroy runs three times over
            // the same set.
            if (context is LifecycleOwner) {
                (context as LifecycleOwner).lifecycle.addObserver(object : DefaultLifecycleObserver {
                    override fun onDestroy(owner: LifecycleOwner) {
                        downloadIds.forEach {
                            DownloadManager.cancel(it)
                        }
                    }
                })
            }
        }
    }
}
