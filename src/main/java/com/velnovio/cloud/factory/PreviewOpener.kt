/*
 * Opens the general preview route with the file serialized under CLOUD_FILE_INFO; a null context
 * skips navigation.
 */
package com.velnovio.cloud.factory

import android.content.Context
import android.os.Bundle
import com.alibaba.android.arouter.launcher.ARouter
import com.base.common.extensions.navigate
import com.velnovio.data_module.enitiy.CloudDiverFile

class PreviewOpener(context: Context, file: CloudDiverFile?) : BaseFileTask(context, file) {

    override fun execute() {
        val bundle = Bundle().apply {
            putSerializable("CLOUD_FILE_INFO", getFile())
        }
        // A null file is still put into the bundle.
        getContext()?.let { context ->
            ARouter.getInstance().navigate(context, "/cloud/CLOUD_PRE_VIEW", bundle)
        }
    }
}
