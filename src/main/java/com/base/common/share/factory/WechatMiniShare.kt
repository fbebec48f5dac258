/*
 * Shares the link to a WeChat chat session as a mini program card, with the share's gh_id as the
 * program user name and its title, description and thumbnail on the message.
 */
package com.base.common.share.factory

import android.content.Context
import com.base.common.share.ShareListener
import com.common.entity.ShareInfo
import com.velnovio.framework.executors.runInIO
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject
import com.tencent.mm.opensdk.openapi.IWXAPI

/**
 * 小程序分享
 */
class WechatMiniShare(
    context: Context?,
    appId: String,
    shareInfo: ShareInfo?,
    api: IWXAPI?
) : BaseWechatShare(context, appId, shareInfo, api) {

    override fun wechatShare(shareListener: ShareListener?) {
        // Runs on the IO executor because downloadThumbData opens a network connection, so
        // onFinished is also called off the main thread.
        runInIO {
            val miniProgramObject = WXMiniProgramObject()
            miniProgramObject.webpageUrl = shareInfo?.linkUrl
            miniProgramObject.miniprogramType = 0 //0-正式版 1-开发者 2-体验版
            miniProgramObject.userName = shareInfo?.gh_id
            // Asks for a share ticket with the shared card.
            miniProgramObject.withShareTicket = true

            val wxMediaMessage = WXMediaMessage(miniProgramObject)
            wxMediaMessage.title = shareInfo?.title
            wxMediaMessage.description = shareInfo?.description
            wxMediaMessage.thumbData = downloadThumbData(shareInfo?.imageUrl)
            val req = SendMessageToWX.Req()
            // The "miniProgram" prefix marks the transaction type.
            req.transaction = buildTransactionId("miniProgram")
            req.message = wxMediaMessage
            req.scene = SendMessageToWX.Req.WXSceneSession

            // With a null api, send is null and the listener gets false.
            val send = api?.sendReq(req)
            shareListener?.onFinished(send ?: false)
        }
    }
}
