/*
 * Receives WeChat SDK callbacks. onCreate builds an IWXAPI from the build channel value and passes
 * the launching intent to handleIntent. handleIntent then calls back onReq or onResp on this
 * activity. Each callback only logs the request or response fields and then finishes, so the
 * activity does no other work.
 */
package com.jalnelia.aclass.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.luck.picture.lib.R
import com.velnovio.base.log.DebugLog
import com.velnovio.proxy.ServiceLocator
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.drariza.rtc.pellemex.RecorderLog

class WXEntryActivity : Activity(), IWXAPIEventHandler {

    companion object {
        private const val TAG: String = "WXEntryActivity"
    }

    /**
     * Null until onCreate runs; onNewIntent reaches it only through a safe call.
     */
    private var api: IWXAPI? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        DebugLog.info(TAG, "onCreate()")
        // The build channel value is passed as the app id argument of createWXAPI.
        api = WXAPIFactory.createWXAPI(this, ServiceLocator.getBuildInfo().buildChannel)
        try {
            api?.handleIntent(intent, this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onReq(req: BaseReq) {
        RecorderLog.logDebug(TAG, "req->type:${req.type},transaction:${req.transaction},openId:${req.openId} ")
        when (req.type) {
            else -> {
            }
        }
        finish()
    }

    override fun onResp(resp: BaseResp) {
        // ERR_OK, user cancel, auth denied and unsupported each map to their own string; any other
        // code falls to the unknown string, which is used only in the log line.
        val result: String = when (resp.errCode) {
            BaseResp.ErrCode.ERR_OK -> getString(R.string.errcode_success)
            BaseResp.ErrCode.ERR_USER_CANCEL -> getString(R.string.errcode_cancel)
            BaseResp.ErrCode.ERR_AUTH_DENIED -> getString(R.string.errcode_deny)
            BaseResp.ErrCode.ERR_UNSUPPORT -> getString(R.string.errcode_unsupported)
            else -> getString(R.string.errcode_unknown)
        }
        RecorderLog.logDebug(
            TAG,
            "resp->type:${resp.type},errStr:${resp.errStr},errCode:${resp.errCode},result:$result,transaction:${resp.transaction},openId:${resp.openId} "
        )
        when (resp.type) {
            else -> {
            }
        }
        finish()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        DebugLog.info(TAG, "onNewIntent()")
        // setIntent makes later getIntent calls return this intent rather than the one that first
        // started the activity.
        setIntent(intent)
        api?.handleIntent(intent, this)
    }
}
