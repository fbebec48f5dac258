/*
 * Decodes each dataList entry as base64 image data and saves it under a random UUID name,
 * reporting success to H5 per entry.
 */
package com.base.common.web.factory

import android.app.Activity
import android.content.Context
import com.base.common.R
import com.base.common.web.JsCallback
import com.common.entity.DownLoadHandlerBean
import com.velnovio.base.extensions.base64ToBitmap
import com.velnovio.base.extensions.saveBitmapWithAnyFormat
import com.velnovio.base.utils.MimeUtils
import java.util.UUID

//3

class SaveBitmapHandler(
    context: Context?,
    bean: DownLoadHandlerBean?,
    responseCallback: JsCallback
) : DownloadHandlerName(context, bean, responseCallback) {

    override fun doDownload() {

        val imageBase64List = bean?.dataList
        imageBase64List?.forEachIndexed { index, value ->

            var imageBase64 = value
            // A null split skips this entry with no callback; otherwise index 0 gives the file
            // extension and index 1 the base64 payload.
            val imageInfoList: List<String>? = MimeUtils.splitByComma(imageBase64)
            if (imageInfoList == null) {
                return@forEachIndexed
            }

            val bitmap = imageInfoList[1]
                .base64ToBitmap()

            if (bitmap != null) {
                // Requires the context to be an Activity for this cast.
                bitmap.saveBitmapWithAnyFormat(
                    (context as Activity), UUID.randomUUID().toString() +
                            MimeUtils.getFileExtension(imageInfoList[0])
                )
            }

            // Sent for each entry that split, whether or not a bitmap decoded.
            responseCallback.onCallH5(0, context?.getString(R.string.downloadSucceeded) ?: "", "")
        }
    }
}
