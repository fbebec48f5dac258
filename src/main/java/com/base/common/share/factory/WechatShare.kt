/*
 * Builds a WeChat web page message from the share's link, title, description and thumbnail on the
 * IO executor. It then hands the request to sendRequest, where WechatSessionShare or
 * WechatTimelineShare set the scene and send it.
 */
package com.base.common.share.factory

import android.content.Context
import com.base.common.share.ShareListener
import com.common.entity.ShareInfo
import com.velnovio.framework.executors.runInIO
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI

abstract class WechatShare(
    context: Context?,
    appId: String,
    shareInfo: ShareInfo?,
    api: IWXAPI?
) : BaseWechatShare(context, appId, shareInfo, api) {

    override fun wechatShare(shareListener: ShareListener?) {
        runInIO {
            val webPage = WXWebpageObject()
            webPage.webpageUrl = shareInfo?.linkUrl

            val wechatMessage = WXMediaMessage(webPage)
            wechatMessage.title = shareInfo?.title
            wechatMessage.description = shareInfo?.description
            wechatMessage.thumbData = downloadThumbData(shareInfo?.imageUrl)
            val req = SendMessageToWX.Req()
            req.transaction = buildTransactionId("webpage")
            req.message = wechatMessage
            // req.scene is left unset here. sendRequest must set it and report the outcome to the
            // listener, and it runs on the IO thread.
            sendRequest(req, shareListener)
        }
    }

    abstract fun sendRequest(req: SendMessageToWX.Req?, shareListener: ShareListener?)
}
