/*
 * Sends the web page request built by WechatShare to a WeChat chat session.
 */
package com.base.common.share.factory

import android.content.Context
import com.base.common.share.ShareListener
import com.common.entity.ShareInfo
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.openapi.IWXAPI

/**
 * 微信好友分享(也包括群分享)
 */
class WechatSessionShare(
    context: Context?,
    appId: String,
    shareInfo: ShareInfo?,
    api: IWXAPI?
) : WechatShare(context, appId, shareInfo, api) {

    override fun sendRequest(req: SendMessageToWX.Req?, shareListener: ShareListener?) {
        req?.scene = SendMessageToWX.Req.WXSceneSession
        // sendReq's result goes to onFinished, and a null api reports false.
        val send = api?.sendReq(req)
        shareListener?.onFinished(send ?: false)
    }
}
