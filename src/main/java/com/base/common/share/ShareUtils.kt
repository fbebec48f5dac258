/*
 * Turns a bitmap into PNG bytes for a share payload.
 */
package com.base.common.share

import android.graphics.Bitmap
import java.io.ByteArrayOutputStream

/**
 * Helpers for share payloads.
 */
object ShareUtils {

    /**
     * PNG bytes of the bitmap; with needRecycle the bitmap is recycled afterwards.
     */
    @JvmStatic
    fun bitmapToBytes(bitmap: Bitmap, needRecycle: Boolean): ByteArray {
        val output = ByteArrayOutputStream()
        // PNG is lossless, so the quality of 100 is ignored; the bytes are already in the stream
        // before any recycle.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output)
        if (needRecycle) {
            bitmap.recycle()
        }
        return output.toByteArray()
    }
}
