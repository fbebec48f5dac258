/*
 * Keeps the context, share data and WeChat API handle as public properties for each share
 * subclass.
 */
package com.base.common.share.factory

import android.content.Context
import com.common.entity.ShareInfo
import com.tencent.mm.opensdk.openapi.IWXAPI

abstract class ShareBase(
    val context: Context?,
    appId: String,
    val shareInfo: ShareInfo?,
    val api: IWXAPI?
) : ShareProvider
