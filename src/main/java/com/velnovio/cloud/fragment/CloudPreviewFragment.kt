/*
 * Previews one cloud file passed under "CLOUD_FILE_INFO". Images load into an ImageView, and the
 * other handled resource types show in a bridge web view. initView must run before initData: it
 * finds the views and builds the WebViewController that initData loads into. Later lifecycle calls
 * forward pause, resume and destroy to that controller. The back key first walks back through web
 * history and finishes the host activity only once no history is left.
 */
package com.velnovio.cloud.fragment

import android.app.Activity
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import com.alibaba.android.arouter.facade.annotation.Route
import com.base.common.web.WebViewController
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.ViewModel
import com.velnovio.framework.fragment.BaseFragment2
import com.github.lzyzsd.jsbridge.BridgeWebView
import com.velnovio.base.extensions.gone
import com.velnovio.base.extensions.visible
import com.velnovio.base.utils.StatusBarUtils
import com.velnovio.cloud.CloudIds
import com.velnovio.cloud.CloudLayouts
import com.velnovio.data_module.enitiy.CloudDiverFile
import com.velnovio.proxy.AppConfig
import com.velnovio.proxy.web.WebProxyProvider

@Route(path = "/cloud/CLOUD_PRE_VIEW")
class CloudPreviewFragment : BaseFragment2<ViewModel, ViewDataBinding>(), WebProxyProvider {

    private var previewImage: ImageView? = null

    private var cloudFile: CloudDiverFile? = null

    private var webView: BridgeWebView? = null

    private var webHelper: WebViewController? = null

    override fun getLayoutId(): Int {
        return CloudLayouts.cloudPreview
    }

    override fun initData() {
        // Status-bar fitting is skipped when isActive() is true, the same check that picks tablet
        // layouts elsewhere.
        if (!AppConfig.getAppUtils().isActive()) {
            StatusBarUtils.fitStatusBar(view?.findViewById<View>(CloudIds.statusBarView), activity)
        }
        cloudFile = arguments?.getSerializable("CLOUD_FILE_INFO") as CloudDiverFile?
        activity?.title = cloudFile?.fileName
        // Type 8 loads fileUrl into the image view and hides the web view.
        if (cloudFile?.resourceType == 8) {
            AppConfig.getImageLoader().loadInto(context, cloudFile?.fileUrl, previewImage)
            webView?.gone()
        }
        // Types 5 and 6 go through the bundled preview.html asset, with the playable URL appended
        // as its url query parameter.
        if (cloudFile?.resourceType == 5 || cloudFile?.resourceType == 6) {
            webView?.visible()
            previewImage?.let {
                it.gone()
            }
            val url = "file:///android_asset/preview.html?url=" + cloudFile?.getPlayableUrl()
            webHelper?.loadUrl(url)
        }
        // Types 3 and 4 load transUrl only when transStatus is 0 or 2 and transUrl is non-null.
        // Any other combination leaves both views as the layout set them.
        if ((cloudFile?.resourceType == 4 || cloudFile?.resourceType == 3) && (cloudFile?.transStatus == 2 || cloudFile?.transStatus == 0)) {
            webView?.visible()
            previewImage?.let {
                it.gone()
            }
            cloudFile?.transUrl?.let { webHelper?.loadUrl(it) }
        }
    }

    override fun initView(view: View) {
        previewImage = view.findViewById(CloudIds.previewImage)
        val backView: View? = this.view?.findViewById(CloudIds.back)
        backView?.setOnClickListener {
            activity?.onBackPressed()
        }
        webView = view.findViewById(CloudIds.webView)
        // The controller is created here, so webHelper stays null, and every webHelper call is
        // skipped, until initView has run.
        webHelper = WebConfigClient().apply {
            setup(webView, context, AppConfig.isFeatureOff())
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        webHelper?.destroy()
    }

    /**
     * Every back key press is consumed by returning true, even when there is no history and no
     * host activity to finish; other keys return false.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webHelper != null && webHelper!!.canGoBack()) {
                webHelper?.goBack()
            } else if (webHelper?.getHostContext() is Activity) {
                (webHelper?.getHostContext() as Activity).finish()
            }
            return true
        }
        return false
    }

    override fun onPause() {
        super.onPause()
        webHelper?.onPause()
    }

    override fun onResume() {
        super.onResume()
        webHelper?.onResume()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewDestroyed() {
    }

    class WebConfigClient : WebViewController() {
        /**
         * After the base configuration, this turns off the wide viewport and both scroll bars.
         */
        override fun configureWebView(view: BridgeWebView?, fullScreen: Boolean) {
            super.configureWebView(view, fullScreen)
            view?.settings?.useWideViewPort = false
            view?.isHorizontalScrollBarEnabled = false
            view?.isVerticalScrollBarEnabled = false
        }
    }
}
