/*
 * Wraps one BridgeWebView behind nullable fields, so a screen configures, loads, navigates and
 * pauses it through one object. setup must run first: it stores the view and host context and
 * applies the settings, and the listener setters then register bridge handlers on that view. Every
 * method reads the field at call time. After destroy clears it, each call does nothing or returns
 * its default, such as false.
 */
package com.base.common.web

import android.annotation.SuppressLint
import android.content.Context
import android.view.KeyEvent
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.content.Intent
import androidx.activity.result.ActivityResult
import com.base.common.web.listener.JsMessageListener
import com.base.common.web.listener.impl.JsCommandAdapter
import com.base.common.web.listener.impl.TpCommandAdapter
import com.github.lzyzsd.jsbridge.BridgeWebView
import com.github.lzyzsd.jsbridge.CallBackFunction

/**
 * Drives one BridgeWebView for a screen: settings, client, the bridge's message listener, loading,
 * back navigation and the view's lifecycle. Every call does nothing once the view is gone.
 */
open class WebViewController {

    private var webView: BridgeWebView? = null
    /**
     * Handed to the JS message listener with each page message.
     */
    private var hostContext: Context? = null

    /**
     * Binds the view and applies the settings; debugging of web contents is on only when
     * isProduction is false.
     */
    open fun setup(view: BridgeWebView?, context: Context?, isProduction: Boolean) {
        webView = view
        hostContext = context
        configureWebView(view, isProduction)
    }

    @SuppressLint("SetJavaScriptEnabled")
    open fun configureWebView(view: BridgeWebView?, isProduction: Boolean) {
        // With no view this returns before the global debugging switch below is set.
        val settings = view?.settings ?: return
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        settings.allowFileAccess = true
        settings.useWideViewPort = true
        settings.loadWithOverviewMode = true
        settings.mediaPlaybackRequiresUserGesture = false
        // Compatibility mode lets an https page load some http content, such as images, while
        // blocking riskier kinds.
        settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        // This switch is process-wide, so the last setup call decides it for every WebView.
        WebView.setWebContentsDebuggingEnabled(!isProduction)
    }

    /**
     * Whether the page takes the user's touches; a page that isn't operable only shows.
     */
    @SuppressLint("ClickableViewAccessibility")
    fun setOperable(operable: Boolean) {
        // Returning true consumes the touch before the page sees it: operable false gives true, so
        // taps are swallowed.
        webView?.setOnTouchListener { _, _ -> !operable }
    }

    /**
     * Whether the page's media may start by itself; without it, playback waits for a user gesture.
     */
    fun setAutoPlay(autoPlay: Boolean) {
        // The flag is inverted: autoPlay true sets the gesture requirement to false.
        webView?.settings?.mediaPlaybackRequiresUserGesture = !autoPlay
    }

    /**
     * The courseware player's messages (pptState, pptInfo, ...) arrive through the "pptCommand" bridge handler.
     */
    fun setPptCommandListener(listener: JsCommandAdapter?) {
        // The bridge's reply function is ignored, so the page gets no answer; a null listener
        // drops the messages.
        webView?.registerHandler("pptCommand") { data, _ -> listener?.onMessage(data) }
    }

    /**
     * The test-paper page's messages (closeBoard, pageChanged, ...) arrive through the "tpCommand" bridge handler.
     */
    fun setTpCommandListener(listener: TpCommandAdapter?) {
        // Same pattern as the courseware handler, under the name "tpCommand".
        webView?.registerHandler("tpCommand") { data, _ -> listener?.onMessage(data) }
    }

    /**
     * Hands a picker's result to the page's file chooser, when the view's chrome client is ours.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        (webView?.webChromeClient as? WebChromeClientImpl)?.handleCaptureResult(ActivityResult(resultCode, data))
    }

    fun getHostContext(): Context? {
        return hostContext
    }

    fun setWebViewClient(client: WebViewClient) {
        webView?.webViewClient = client
    }

    /**
     * Messages the page sends without a handler name go to the listener with the host context.
     */
    fun setJsMessageListener(listener: JsMessageListener?) {
        // hostContext is read when each message arrives, so it is the one from the latest setup.
        webView?.setDefaultHandler { data, function -> listener?.onMessage(data, function, hostContext) }
    }

    fun loadUrl(url: String?) {
        // a zip package's page has no address until its package is unpacked
        url?.let { webView?.loadUrl(it) }
    }

    fun reload() {
        webView?.reload()
    }

    fun canGoBack(): Boolean {
        // No view counts as no history.
        return webView?.canGoBack() ?: false
    }

    fun goBack() {
        webView?.goBack()
    }

    /**
     * Back steps back in the page history when it can and is then consumed; anything else passes.
     */
    fun handleKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        // The event itself is not read; only the key code and the history decide.
        if (keyCode == KeyEvent.KEYCODE_BACK && canGoBack()) {
            goBack()
            return true
        }
        return false
    }

    fun callHandler(handlerName: String, data: String?, callBack: CallBackFunction?) {
        webView?.callHandler(handlerName, data, callBack)
    }

    fun evaluateJavascript(script: String, callback: ValueCallback<String>?) {
        webView?.evaluateJavascript(script, callback)
    }

    fun post(action: Runnable): Boolean {
        // Returns false when there is no view, the same as a post the view refused.
        return webView?.post(action) ?: false
    }

    fun postDelayed(action: Runnable, delayMillis: Long): Boolean {
        return webView?.postDelayed(action, delayMillis) ?: false
    }

    fun getLayoutParams(): ViewGroup.LayoutParams? {
        return webView?.layoutParams
    }

    fun setLayoutParams(params: ViewGroup.LayoutParams?) {
        webView?.layoutParams = params
    }

    fun setInitialScale(scaleInPercent: Int) {
        webView?.setInitialScale(scaleInPercent)
    }

    fun onPause() {
        webView?.onPause()
    }

    fun onResume() {
        webView?.onResume()
    }

    fun pauseTimers() {
        // pauseTimers and resumeTimers act on all WebViews in the process, not only this one.
        webView?.pauseTimers()
    }

    fun resumeTimers() {
        webView?.resumeTimers()
    }

    /**
     * Detaches and destroys the view; the controller does nothing afterwards.
     */
    fun destroy() {
        val view = webView ?: return
        // Clearing the field first makes every later call, including a second destroy, do nothing.
        webView = null
        (view.parent as? ViewGroup)?.removeView(view)
        // The view is already out of its parent here; loading stops and children are removed
        // before destroy releases it.
        view.stopLoading()
        view.removeAllViews()
        view.destroy()
    }
}
