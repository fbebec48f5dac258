/*
 * Provides one process-wide IDownloadManager that forwards every call to a delegate installed with
 * setDelegate. Until a delegate is set, each call does nothing, and the methods returning Int?
 * give null. setDelegate returns this object, so calls can be chained, as in
 * setDelegate(impl).init(context).
 */
package com.base.common.download

import android.content.Context
import com.base.common.download.impl.IDownloadManager
import com.base.common.download.listener.DownloadListener

object DownloadManager : IDownloadManager {

    /**
     * Each setDelegate call replaces the previous delegate. Reads and writes are not synchronized.
     */
    private var delegate: IDownloadManager? = null

    fun setDelegate(iDownloadManager: IDownloadManager): IDownloadManager {
        this.delegate = iDownloadManager
        return this
    }

    override fun startDownload(url: String?, path: String?, listener: DownloadListener?): Int? {
        return delegate?.startDownload(url, path, listener)
    }

    override fun startDownloadWithOptions(
        url: String?,
        path: String?,
        tag: String?,
        force: Boolean,
        listener: DownloadListener?
    ): Int? {
        return delegate?.startDownloadWithOptions(url, path, tag, force, listener)
    }

    override fun init(context: Context) {
        delegate?.init(context)
    }

    override fun enqueue(url: String?, path: String?, tag: String?, listener: DownloadListener?): Int? {
        return delegate?.enqueue(url, path, tag, listener)
    }

    override fun cancelAll() {
        delegate?.cancelAll()
    }

    override fun cancel(id: Int) {
        delegate?.cancel(id)
    }
}
