/*
 * Opens a cloud file as an H5 page. execute hides the title container and picks the file's xUrl or
 * yUrl depending on isActive. It expands that address through CloudDiverFile.buildRequestUrl with
 * the configured headers, then navigates to the H5 route.
 */
package com.velnovio.cloud.factory

import android.content.Context
import android.os.Bundle
import com.alibaba.android.arouter.launcher.ARouter
import com.base.common.extensions.navigate
import com.velnovio.data_module.enitiy.CloudDiverFile
import com.velnovio.proxy.AppConfig
import com.velnovio.proxy.HeaderConfig

class H5PageOpener(context: Context, file: CloudDiverFile?) : BaseFileTask(context, file) {

    override fun execute() {
        // Nothing happens when the context is null.
        getContext()?.let {
            val bundle = Bundle().apply {
                putBoolean("show_title_container_view", false)
            }

            val headerConfig = AppConfig.getConfig(HeaderConfig::class.java)
            val headers = headerConfig.headers

            if (AppConfig.getAppUtils().isActive()) {
                // A null file or address leaves "url" out of the bundle, yet navigation still
                // follows.
                getFile()?.let { file -> file.xUrl?.let { url -> bundle.putString("url", CloudDiverFile.buildRequestUrl(url, getFile(), headers as HashMap<String, String>)) } }
            } else {
                getFile()?.let { file -> file.yUrl?.let { url -> bundle.putString("url", CloudDiverFile.buildRequestUrl(url, getFile(), headers as HashMap<String, String>)) } }
            }

            ARouter.getInstance().navigate(it, "/pxx/h5page", bundle)
        }
    }
}
