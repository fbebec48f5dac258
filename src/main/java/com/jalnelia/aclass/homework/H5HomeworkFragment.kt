/*
 * Web-view fragment that reloads its current page whenever a value is posted on the "token" or
 * "org_id" event channels, such as the org id posted after switching institutions; both observers
 * are tied to the view lifecycle.
 */
package com.jalnelia.aclass.homework

import androidx.lifecycle.Observer
import com.alibaba.android.arouter.facade.annotation.Route
import com.base.common.web.ui.BaseWebViewFragment
import com.jeremyliao.liveeventbus.LiveEventBus
import com.velnovio.base.log.DebugLog

@Route(path = "/pxx/h5homework")
class H5HomeworkFragment : BaseWebViewFragment() {
    override fun loadArguments() {
        super.loadArguments()
        LiveEventBus.get("token", String::class.java)
                .observe(viewLifecycleOwner, object : Observer<String> {
                    override fun onChanged(s: String) {
                        DebugLog.info("Avery", "H5HomeWork接受token更新数据:$s")
                        getWebViewController()?.reload()
                    }
                })
        LiveEventBus.get("org_id", Int::class.java).observe(viewLifecycleOwner, object : Observer<Int> {
            override fun onChanged(s: Int) {
                DebugLog.info("Avery", "H5HomeWork接受orgid更新数据:$s")
                getWebViewController()?.reload()
            }
        })
    }

    /**
     * Does nothing when getWebViewController returns null.
     */
    fun loadUrl(url: String) {
        getWebViewController()?.loadUrl(url)
    }


}
