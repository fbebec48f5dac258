/*
 * Hosts a BridgeWebView page in a fragment with an optional title bar, left title and back button.
 * initView finds the views and builds a WebViewController with zoom-enabled settings, an SSL-error
 * client and an H5PageCommandListener for JS messages. loadArguments then loads the "url" argument
 * and applies the title and visibility options. It acts only on the controller and views that
 * initView has already set, because every call on them goes through a safe call. Key-up events go
 * to the controller, and release destroys it.
 */
package com.base.common.web.ui

import android.annotation.SuppressLint
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.base.common.BaseLayouts
import com.base.common.ViewIds
import com.base.common.web.WebViewController
import com.base.common.web.listener.impl.H5PageCommandListener
import com.base.fragment.BaseFragment
import com.github.lzyzsd.jsbridge.BridgeWebView
import com.velnovio.base.extensions.gone
import com.velnovio.base.extensions.visible
import com.velnovio.base.extensions.visibleOrGone
import com.velnovio.proxy.ServiceLocator
import com.velnovio.proxy.web.WebProxyProvider

open class BaseWebViewFragment : BaseFragment(), WebProxyProvider {

    internal val TAG = "BaseWebViewFragment"
    private var webView: BridgeWebView? = null
    private var titleView: TextView? = null
    private var backButton: View? = null
    private var title: String? = null
    private var titleContainer: RelativeLayout? = null
    private var viewCache: HashMap<*, *>? = null
    private var webViewController: WebViewController? = null
    private var leftTitleView: TextView? = null
    override fun getLayoutId(): Int = BaseLayouts.frameworkLayoutResWebViewFragment

    protected override fun initView(view: View) {
        webView = view.findViewById(ViewIds.webView)
        // initWebView runs as soon as the web view is found, and it does nothing if the layout has
        // no web view.
        initWebView()
        titleView = view.findViewById(ViewIds.titleView)
        leftTitleView = view.findViewById(ViewIds.leftTitleView)
        backButton = view.findViewById(ViewIds.backButton)
        backButton?.setOnClickListener { finishActivity() }
        titleContainer = view.findViewById(ViewIds.titleContainer)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    open fun clearViewCache() {
        if (viewCache != null) {
            viewCache!!.clear()
        }
    }

    protected override fun loadArguments() {
        val arguments = arguments
        if (arguments != null) {
            val go2PageAddress = arguments.getString("url")
            if (!TextUtils.isEmpty(go2PageAddress)) {
                // A URL loads only when a controller exists; an empty or absent "url" loads
                // nothing.
                webViewController?.loadUrl(go2PageAddress!!)
            }
            title = arguments.getString("title")
            if (!TextUtils.isEmpty(title)) {
                titleView?.setText(title)
            }
            var isShowTitleContainer =
                arguments.getBoolean("show_title_container_view", true)
            // This only hides the container and never shows it, so otherwise it keeps the
            // visibility set by the layout.
            if (!isShowTitleContainer) {
                titleContainer?.gone()
            }
            // The back button is shown unless "h5_show_back" is explicitly false.
            val backButtonVisible = arguments.getBoolean("h5_show_back", true)
            backButton?.visibleOrGone(backButtonVisible)

            val leftTitle =
                arguments.getString("param_h5_left_title")
            // A non-empty left title makes its view visible with that text; a null or empty one
            // hides the view.
            if (!TextUtils.isEmpty(leftTitle)) {
                leftTitleView?.let {
                    it.visible()
                    it.text = leftTitle
                }
            } else {
                leftTitleView?.gone()
            }
        }
    }

    fun getWebViewController(): WebViewController? {
        return webViewController
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebView() {
        val webView = webView
        if (webView != null) {
            // The controller is created only when the layout has a web view. setup needs a
            // non-null context, but the client and listener are attached even when the context is
            // null.
            webViewController = ZoomSettingsWebViewClient()
            val context = context
            if (context != null) {
                webViewController?.setup(webView, context, ServiceLocator.isFeatureOff())
            }
            webViewController?.setWebViewClient(SslErrorWebViewClient(webView, this))
            webViewController?.setJsMessageListener(
                H5PageCommandListener()
            )
        }
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        // Returns false when no controller exists, so the key event counts as unhandled.
        return webViewController?.handleKeyUp(keyCode, event) ?: false
    }

    open fun finishActivity() {
        hostActivity.finish()
    }

    override fun release() {
        // The controller is destroyed before the base release runs.
        webViewController?.destroy()
        super.release()
    }
}
