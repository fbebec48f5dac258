/*
 * Shared flow for WeChat shares. show checks that WeChat is installed and that the share has a
 * link, then calls the subclass's wechatShare, which builds and sends the request. Subclasses
 * reuse buildTransactionId for the request's transaction and downloadThumbData for its thumbnail.
 * The thumbnail falls back to a scaled default drawable when the URL is empty, the download throws
 * or the stream does not decode.
 */
package com.base.common.share.factory

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.text.TextUtils
import android.view.Gravity
import android.widget.Toast
import com.base.common.DrawableIds
import com.base.common.StringIds
import com.base.common.share.ShareListener
import com.base.common.share.ShareUtils
import com.base.utils.ToastUtils
import com.common.entity.ShareInfo
import com.velnovio.framework.executors.runInMain
import com.tencent.mm.opensdk.openapi.IWXAPI
import java.net.HttpURLConnection
import java.net.URL

abstract class BaseWechatShare(
    context: Context?,
    appId: String,
    shareInfo: ShareInfo?,
    api: IWXAPI?
) : ShareBase(context, appId, shareInfo, api) {

    /**
     * Side length in pixels of the square default thumbnail.
     */
    private val thumbSize = 150


    override fun show(shareListener: ShareListener?) {
        // A null api makes this comparison false, so the share goes ahead and the subclasses end
        // with onFinished(false), because api?.sendReq yields null.
        if (api?.isWXAppInstalled == false) {
            shareListener?.onUrl(context?.getString(StringIds.wechatNotInstalled))
            // The toast goes through runInMain so it is shown on the main thread.
            runInMain {
                ToastUtils.showToastText(
                    context,
                    context?.getString(StringIds.wechatNotInstalled),
                    Toast.LENGTH_SHORT,
                    Gravity.CENTER
                )
            }
            return
        }

        // A null shareInfo ends here with no listener callback. An empty or null linkUrl reports
        // the link-empty message through onUrl instead of sharing.
        shareInfo?.let {
            if (!TextUtils.isEmpty(it.linkUrl)) {
                shareListener?.onStart()
                wechatShare(shareListener)
            } else {
                shareListener?.onUrl(context?.getString(StringIds.shareLinkEmpty))
            }
        }
    }


    abstract fun wechatShare(shareListener: ShareListener?)


    protected open fun buildTransactionId(type: String?): String {
        // For example, type "webpage" at millis 123 gives "webpage123", and a null type gives just
        // "123".
        return if (type == null) System.currentTimeMillis().toString() else type + System.currentTimeMillis()
    }


    protected open fun getDefaultThumbData(): ByteArray? {
        val bitmap = BitmapFactory.decodeResource(context?.resources, DrawableIds.defaultThumb)
        val thumb = Bitmap.createScaledBitmap(bitmap, thumbSize, thumbSize, false)
        bitmap.recycle()
        return ShareUtils.bitmapToBytes(thumb, false)
    }


    protected open fun downloadThumbData(imageUrl: String?): ByteArray? {
        if (TextUtils.isEmpty(imageUrl)) {
            return getDefaultThumbData()
        }
        return try {
            val url = URL(imageUrl)
            val connection = url.openConnection() as HttpURLConnection
            connection.doInput = true
            connection.connect()
            // A stream that BitmapFactory cannot decode returns null, which also falls back to the
            // default thumbnail.
            val bitmap = BitmapFactory.decodeStream(connection.inputStream) ?: return getDefaultThumbData()
            ShareUtils.bitmapToBytes(bitmap, true)
        } catch (e: Exception) {
            getDefaultThumbData()
        }
    }
}
