/*
 * Downloads each URL in the bean's dataList into the download directory through DownloadManager,
 * reporting each finished or failed file to H5 separately. Ids of running downloads sit in a
 * shared set so they can be cancelled when a LifecycleOwner context is destroyed.
 */
package com.base.common.web.factory

import android.content.Context
import android.text.TextUtils
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.base.common.R
import com.base.common.download.DownloadManager
import com.base.common.download.bean.DownloadInfo
import com.base.common.download.listener.NoOpDownloadListener
import com.base.common.utils.FileUtils
import com.base.common.web.JsCallback
import com.common.entity.DownLoadHandlerBean
import java.util.UUID

//1

class DownloadImageUrlHandlerName(
    context: Context?,
    bean: DownLoadHandlerBean?,
    responseCallback: JsCallback
) : DownloadHandlerName(context, bean, responseCallback) {

    /**
     * Holds ids of started downloads until their listener reports error or completion.
     */
    private val downloadIds: MutableSet<Int> = LinkedHashSet()

    override fun doDownload() {

        val urlList = bean?.dataList
        urlList?.forEachIndexed { index, value ->

            var url = value
            // The name is the text after the last slash: img/b.png gives b.png, img/ gives an
            // empty name, and text without a slash is used whole.
            var name = url.substring(url.lastIndexOf("/") + 1, url.length)
            if (TextUtils.isEmpty(name)) {
                name = UUID.randomUUID().toString() + ".jpg"
            }
            // Plain concatenation, so any separator must already end the directory string.
            val saveFile = FileUtils.getDownloadDir() + name
            val downloadId = DownloadManager.startDownload(
                url, saveFile, object : NoOpDownloadListener() {

                    override fun onError(info: DownloadInfo?, e: Throwable?) {

                        downloadIds.remove(info?.downloadId)
                        // Failure also reports code 0; only the message tells it apart from
                        // success.
                        responseCallback.onCallH5(
                            0,
                            context?.getString(R.string.downloadFailed) ?: "",
                            ""
                        )
                    }

                    override fun onComplete(info: DownloadInfo?) {

                        downloadIds.remove(info?.downloadId)
                        responseCallback.onCallH5(
                            0,
                            context?.getString(R.string.downloadSucceeded) ?: "",
                            ""
                        )
                    }
                }
            )
            // A null id is not tracked and cannot be cancelled on destroy.
            downloadId?.let { downloadIds.add(it) }

            //LifecycleOwner生命周期监听
            if (context is LifecycleOwner) {
                (context as LifecycleOwner).lifecycle.addObserver(object : DefaultLifecycleObserver {
                    // One observer is added per URL and each walks the whole set, so with three
                    // URLs a running id is cancelled three times.
                    override fun onDestroy(owner: LifecycleOwner) {

                        for (downloadId in downloadIds) {
                            DownloadManager.cancel(downloadId)
                        }

                    }

                })
            }
        }
    }
}
