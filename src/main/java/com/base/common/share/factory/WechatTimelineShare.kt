/*
 * Sends the web page request built by WechatShare to the WeChat timeline instead of a chat
 * session.
 */
package com.base.common.share.factory

import android.content.Context
import com.base.common.share.ShareListener
import com.common.entity.ShareInfo
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.openapi.IWXAPI

/**
 * 微信朋友圈分享
 */
class WechatTimelineShare(
    context: Context?,
    appId: String,
    shareInfo: ShareInfo?,
    api: IWXAPI?
) : WechatShare(context, appId, shareInfo, api) {

    override fun sendRequest(req: SendMessageToWX.Req?, shareListener: ShareListener?) {
        // Only the scene differs from WechatSessionShare, and a null api reports false.
        req?.scene = SendMessageToWX.Req.WXSceneTimeline
        val send = api?.sendReq(req)
        shareListener?.onFinished(send ?: false)
    }
}
