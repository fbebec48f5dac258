/*
 * Web view client for BaseWebViewFragment that logs page load errors. On an SSL error it logs the
 * failing URL and primary error code under the fragment's tag, then cancels the load.
 */
package com.base.common.web.ui

import android.net.http.SslError
import android.webkit.SslErrorHandler
import android.webkit.WebView
import com.base.common.log.Logger2
import com.base.common.web.AppWebViewClient
import com.github.lzyzsd.jsbridge.BridgeWebView

internal class SslErrorWebViewClient(webView: BridgeWebView, private val fragment: BaseWebViewFragment) : AppWebViewClient(webView) {
    public override fun onReceivedError(
        view: WebView?,
        errorCode: Int,
        description: String?,
        failingUrl: String?
    ) {
        // The base handling runs first; this override only adds the error code to the debug log.
        super.onReceivedError(view, errorCode, description, failingUrl)
        Logger2.debug("H5PageFragment", "onReceivedError errorCode:" + errorCode)
    }

    public override fun onReceivedSslError(
        view: WebView?,
        handler: SslErrorHandler?,
        error: SslError
    ) {
        Logger2.error(
            fragment.TAG,
            "onReceivedSslError  url: " + error.url + "error code : " + error.primaryError
        )
        // cancel() rejects the certificate, so the page load stops instead of proceeding.
        handler?.cancel()
    }

}
