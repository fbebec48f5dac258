/*
 * The cloud drive home screen, which always starts at the root folder. It reports selection-mode
 * entry to a registered ActionCallback as onSuccess and view resets as onFailure; setListener must
 * be called first for these to be relayed. It reloads when "org_id" or "update_home_cloud" is
 * posted. The explain icon requests URL config, and the page opens only when the config observer
 * receives the "netdisk_desc" entry.
 */
package com.velnovio.cloud.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.base.common.extensions.navigate
import com.jeremyliao.liveeventbus.LiveEventBus
import com.velnovio.cloud.CloudColors
import com.velnovio.cloud.CloudIds
import com.velnovio.cloud.CloudLayouts
import com.velnovio.cloud.CloudStrings
import com.velnovio.cloud.listener.ActionCallback
import com.velnovio.data_module.observeState
import com.velnovio.data_module.enitiy.CloudDiverFile

/**
 * 我的云盘首页
 */
@Route(path = "/cloud/CLOUD_HOME")
open class HomeCloudDriverNewFragment: BaseCloudDiverNewFragment() {

    /**
     * When this is null, state changes are simply not reported.
     */
    private var listener: ActionCallback?=null

    override fun resetViewState() {
        super.resetViewState()
        listener?.onFailure()
    }
    override fun getLayoutId(): Int {
        return CloudLayouts.fragmentHomeCloudDriver
    }


    override fun enterSelectionMode() {
        super.enterSelectionMode()
        listener?.onSuccess()
    }


    fun refreshData(){
        // A public entry point that reloads directly; the event observers call refresh() instead.
        loadData()
    }

    override fun initData() {
        // This is set before super.initData so the base class loads the root.
        currentFile = CloudDiverFile.newRootDir()
        super.initData()
        // The observers are tied to viewLifecycleOwner, so they stop with the view, and the posted
        // Int value is ignored.
        LiveEventBus.get("org_id",Int::class.java).observe(viewLifecycleOwner){
            refresh()
        }
        // This event is posted by CloudSelectMoveDirFragment after a successful move.
        LiveEventBus.get("update_home_cloud",Int::class.java).observe(viewLifecycleOwner){
            refresh()
        }
        viewModel?.urlConfig?.observeState(this){
            onSuccess = { resp->
                resp?.list?.forEach { clientUrlConfig ->
                    run {
                        // Only entries keyed "netdisk_desc" open a page; if several match, each
                        // one opens its own page.
                        if (clientUrlConfig.key == "netdisk_desc") {
                            activity?.let {
                                ARouter.getInstance().navigate(
                                    it, "/pxx/h5page", Bundle().apply {
                                        putBoolean("show_title_container_view", true)
                                        putString("title", getString(CloudStrings.driverExplainTitle))
                                        putString("url", clientUrlConfig.url)
                                    }
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    fun setListener(listener: ActionCallback?) {
        this.listener = listener
    }

    override fun initView(view: View) {
        super.initView(view)
        activity?.let { setStatusBarColor(ContextCompat.getColor(it,
            CloudColors.homeStatusBar)) }
        val driverExplain: ImageView? = getView()?.findViewById(CloudIds.driverExplain)
        driverExplain?.setOnClickListener {
            // This only sends the request; the page opens from the urlConfig observer in initData.
            viewModel?.getUrlConfig(arrayOf("netdisk_desc"))
        }
    }
}
