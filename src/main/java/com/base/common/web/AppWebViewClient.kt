/*
 * Extends the JS-bridge WebView client to route two custom URL schemes to optional listeners, gate
 * navigation through WebKeywordFilter, and log page and error events. Custom URLs are inspected
 * only in the String-url shouldInterceptRequest overload, which hands each URL to
 * dispatchCustomUrl before deferring to the bridge client. Both listeners are set from outside and
 * may be null, in which case matching URLs are dropped. Error callbacks call super first and then
 * log inside try/catch, so a failure while building a message is logged instead of thrown back
 * into the WebView.
 */
package com.base.common.web

import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Build
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import com.base.common.log.Logger2
import com.base.common.web.listener.CwCmdListener
import com.base.common.web.listener.PptUrlListener
import com.github.lzyzsd.jsbridge.BridgeWebView
import com.github.lzyzsd.jsbridge.BridgeWebViewClient
import com.velnovio.base.log.DebugLog

open class AppWebViewClient(view: BridgeWebView) : BridgeWebViewClient(view) {
    private var pptListener: PptUrlListener? = null
    private var cwCmdListener: CwCmdListener? = null
    private val logTag = "PxxWebViewClient"

    open fun dispatchCustomUrl(url: String?) {
        if (url?.startsWith("xbj_ppt://") == true) {
            pptListener?.onPptUrl(url)
        } else if (url?.startsWith("xbj_cw_cmd://") == true) {
            cwCmdListener?.onCwCmd(url)
        }
    }

    fun setPptListener(listener: PptUrlListener?) {
        pptListener = listener
    }

    fun setCwCmdListener(listener: CwCmdListener?) {
        cwCmdListener = listener
    }

    /**
     * Adds nothing to the bridge client; custom-scheme dispatch happens only in the String
     * overload below.
     */
    override fun shouldInterceptRequest(
        view: WebView?,
        request: WebResourceRequest?
    ): WebResourceResponse? {
        return super.shouldInterceptRequest(view, request)
    }

    override fun shouldInterceptRequest(view: WebView?, url: String?): WebResourceResponse? {
        dispatchCustomUrl(url)
        return super.shouldInterceptRequest(view, url)
    }

    override fun shouldOverrideUrlLoading(
        view: WebView?,
        request: WebResourceRequest?
    ): Boolean {
        return super.shouldOverrideUrlLoading(view, request)
    }

    /**
     * Returns true, so the WebView does not load the URL itself, whenever containsSpecialKeyword
     * returns false; only URLs for which it returns true reach the bridge client's handling.
     */
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        DebugLog.log(logTag, "shouldOverrideUrlLoading:" + url)
        val shouldIntercept = !WebKeywordFilter.INSTANCE.containsSpecialKeyword(url)
        if (shouldIntercept) {
            return true
        }
        return super.shouldOverrideUrlLoading(view, url)
    }

    override fun onReceivedError(
        view: WebView?,
        request: WebResourceRequest,
        error: WebResourceError
    ) {
        super.onReceivedError(view, request, error)
        try {
            // WebResourceError.errorCode and description need API 23, hence the M check;
            // unsupported-scheme errors are not logged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (error.errorCode != WebViewClient.ERROR_UNSUPPORTED_SCHEME) {
                    Logger2.error(
                        logTag,
                        "onReceivedError: errorCode is " + error.errorCode + ", url is " + request.url + ", error description is " + error.description
                    )
                }
            }
        } catch (e: Exception) {
            Logger2.error(logTag, "onReceivedError: exception is " + e.message)
        }
    }

    override fun onReceivedHttpError(
        view: WebView?,
        request: WebResourceRequest?,
        errorResponse: WebResourceResponse
    ) {
        super.onReceivedHttpError(view, request, errorResponse)
        try {
            // Status 404 is left out of the log; every other HTTP error status is logged with its
            // reason phrase.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (errorResponse.statusCode != 404) {
                    Logger2.error(
                        logTag,
                        "onReceivedHttpError: statusCode is " + errorResponse.statusCode + ", error description is " + errorResponse.reasonPhrase
                    )
                }
            }
        } catch (e: Exception) {
            Logger2.error(logTag, "onReceivedHttpError: exception is " + e.message)
        }
    }

    override fun onReceivedError(
        view: WebView?,
        errorCode: Int,
        description: String?,
        failingUrl: String?
    ) {
        super.onReceivedError(view, errorCode, description, failingUrl)
    }

    /**
     * The handler is left to the bridge client's super call; this override only adds a log line
     * with the failing URL.
     */
    override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError) {
        super.onReceivedSslError(view, handler, error)
        try {
            Logger2.error(logTag, "onReceivedSslError: SslError is " + error.url)
        } catch (e: Exception) {
            Logger2.error(logTag, "onReceivedSslError: exception is " + e.message)
        }
    }

    override fun onPageStarted(view: WebView?, url: String, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        Logger2.info(logTag, "onPageStarted: url is $url")
    }

    override fun onPageFinished(view: WebView?, url: String) {
        super.onPageFinished(view, url)
        Logger2.info(logTag, "onPageFinished: url is $url")
    }
}
