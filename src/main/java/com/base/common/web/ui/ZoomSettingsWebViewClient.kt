/*
 * Keeps the base configureWebView setup and then turns on zoom support in the web view's settings;
 * a null view skips the zoom step.
 */
package com.base.common.web.ui

import com.base.common.web.WebViewController
import com.github.lzyzsd.jsbridge.BridgeWebView

internal class ZoomSettingsWebViewClient : WebViewController() {
    override fun configureWebView(view: BridgeWebView?, isProductionApp: Boolean) {
        super.configureWebView(view, isProductionApp)
        val settings = view?.settings
        settings?.setSupportZoom(true)
    }
}
