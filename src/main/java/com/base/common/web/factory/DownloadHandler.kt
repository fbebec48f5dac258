/*
 * The interface only triggers a download; it takes no arguments and returns nothing.
 */
package com.base.common.web.factory

/**
 * One download request from a page, started by startDownload.
 */
interface DownloadHandler {
    fun startDownload()
}
