/*
 * Parses the JSON request into a DownLoadHandlerBean and picks a handler by its type; the handler
 * is returned unstarted.
 */
package com.base.common.web.factory

import android.content.Context
import com.base.common.R
import com.base.common.web.JsCallback
import com.base.utils.JsonUtils2
import com.common.entity.DownLoadHandlerBean

object DownloadHandlerFactory {
    /**
     * Overwritten on every call, so the singleton keeps only the latest parsed bean.
     */
    private var lastBean: DownLoadHandlerBean? = null

    fun createHandler(
        context: Context?,
        data: String?,
        responseCallback: JsCallback
    ): DownloadHandler? {
        var handler: DownloadHandler? = null
        try {
            lastBean = JsonUtils2.fromJson(data, DownLoadHandlerBean::class.java)
            // A null bean or a type outside 1 to 3 returns null with no callback to H5.
            when (lastBean?.type) {
                1 ->
                    handler =
                        DownloadImageUrlHandlerName(context, lastBean, responseCallback)

                2 ->
                    handler =
                        NoOpDownloadHandler(context, lastBean, responseCallback)

                3 ->
                    handler =
                        SaveBitmapHandler(context, lastBean, responseCallback)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Parse or construction failures report code -1 with the failure message, then null is
            // returned.
            responseCallback.onCallH5(-1, context?.getString(R.string.downloadFailed) ?: "", "")
        }

        return handler
    }
}
