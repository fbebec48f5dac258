/*
 * Returns the share provider for a ShareInfo type: 1 gives a session share, 2 a timeline share and
 * 3 a mini program share. Any other type, or a null shareInfo, gives null.
 */
package com.base.common.share.factory

import android.content.Context
import com.common.entity.ShareInfo
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

object WechatShareFactory {
    private var api: IWXAPI? = null

    fun create(context: Context?, appId: String, shareInfo: ShareInfo?): ShareProvider? {
        // The API handle is created once from the first context and appId. Later calls reuse it,
        // whatever appId they pass.
        if (api == null) {
            api = WXAPIFactory.createWXAPI(context, appId)
        }
        return when (shareInfo?.type) {
            1 -> WechatSessionShare(context, appId, shareInfo, api)
            2 -> WechatTimelineShare(context, appId, shareInfo, api)
            3 -> WechatMiniShare(context, appId, shareInfo, api)
            else -> null
        }
    }
}
