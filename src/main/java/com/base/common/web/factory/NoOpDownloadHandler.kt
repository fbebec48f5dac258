/*
 * Handler for type 2, whose doDownload does nothing.
 */
package com.base.common.web.factory

import android.content.Context
import com.base.common.web.JsCallback
import com.common.entity.DownLoadHandlerBean

//2

class NoOpDownloadHandler(
    context: Context?,
    bean: DownLoadHandlerBean?,
    responseCallback: JsCallback
) : DownloadHandlerName(context, bean, responseCallback) {

    /**
     * Only the permission check and any denial dialog remain.
     */
    override fun doDownload() {
    }

}
