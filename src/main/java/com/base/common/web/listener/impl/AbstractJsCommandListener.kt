/*
 * Parses each JS bridge message as JSON and dispatches it on its integer "cmd" field to abstract
 * handlers that subclasses implement. The JSON object and context from onMessage are passed
 * unchanged to whichever handler is chosen. Bind-info messages first go to onCountChanged and
 * then, if they carry a "type", to one of four per-type hooks. Any exception from parsing or from
 * a handler is caught and printed here, so a bad message does not propagate back to the bridge
 * caller.
 */
package com.base.common.web.listener.impl

import android.content.Context
import com.base.common.web.listener.JsMessageListener
import com.github.lzyzsd.jsbridge.CallBackFunction
import com.velnovio.base.log.DebugLog
import org.json.JSONException
import org.json.JSONObject

abstract class AbstractJsCommandListener : JsMessageListener {
    override fun onMessage(message: String?, callback: CallBackFunction?, context: Context?) {
        try {
            DebugLog.log("Marlow", "js:onMsg:$message")
            // JSONObject(message) throws JSONException on null or malformed text, and the catch
            // below ends handling with nothing dispatched.
            val jsonObject = JSONObject(message)
            // getInt throws if "cmd" is missing or not numeric, which also ends in the catch. For
            // example, {"cmd":3} goes to onShare, while {"cmd":5} or {"cmd":7} match no constant
            // and go to onUnknownCommand.
            when (jsonObject.getInt("cmd")) {
                // Command 0 is matched with an empty branch so that it does not fall through to
                // onUnknownCommand.
                COMMAND_ONCREATE -> {
                }
                COMMAND_OPEN_PAGE -> onOpenPage(context, jsonObject)
                COMMAND_REFRESH -> onRefresh(context, jsonObject)
                COMMAND_SHARE -> onShare(context, jsonObject)
                COMMAND_BIND_INFO -> {
                    // The count handler runs before the type check, so a bind-info message without
                    // "type" still reaches onCountChanged; if onCountChanged throws, the type
                    // hooks are skipped.
                    onCountChanged(context, jsonObject)
                    if (jsonObject.has("type")) {
                        // The cast needs "type" stored as an Int: a string such as "2" throws
                        // ClassCastException, which is caught below. Values outside 1 to 4 match
                        // no branch and are ignored.
                        val type: Int = jsonObject.opt("type") as Int
                        when (type) {
                            1 -> onTypeOne(context, jsonObject)
                            2 -> onTypeTwo(context, jsonObject)
                            3 -> onTypeThree(context, jsonObject)
                            4 -> onTypeFour(context, jsonObject)
                        }
                    }
                }
                COMMAND_NOTIFY -> onNotify(context, jsonObject)
                COMMAND_PAGE_FINISH -> onPageFinish(context, jsonObject)
                COMMAND_CLOSE -> onClose(context, jsonObject)
                else -> onUnknownCommand(context, jsonObject)
            }
        } catch (e: Exception) {
            // Failures are only printed to standard error; nothing is sent back through the
            // callback.
            e.printStackTrace()
        }
    }

    abstract fun onRefresh(context: Context?, jsonObject: JSONObject)

    abstract fun onClose(context: Context?, jsonObject: JSONObject)

    @Throws(JSONException::class)
    abstract fun onOpenPage(context: Context?, jsonObject: JSONObject)

    abstract fun onNotify(context: Context?, jsonObject: JSONObject)

    abstract fun onUnknownCommand(context: Context?, jsonObject: JSONObject)

    abstract fun onPageFinish(context: Context?, jsonObject: JSONObject)

    abstract fun onShare(context: Context?, jsonObject: JSONObject)

    abstract fun onTypeOne(context: Context?, jsonObject: JSONObject)

    abstract fun onTypeThree(context: Context?, jsonObject: JSONObject)

    abstract fun onTypeFour(context: Context?, jsonObject: JSONObject)

    abstract fun onTypeTwo(context: Context?, jsonObject: JSONObject)

    @Throws(JSONException::class)
    abstract fun onCountChanged(context: Context?, jsonObject: JSONObject)

    /**
     * Command numbers are not contiguous: -1 closes, 0 is ignored, 1 to 4, 6 and 8 have handlers,
     * and every other number reaches onUnknownCommand.
     */
    companion object {
        private const val COMMAND_OPEN_PAGE = 1

        /**
         * 此命令号无需关注
         */
        private const val COMMAND_ONCREATE = 0
        private const val COMMAND_REFRESH = 2

        /**
         * 分享
         */
        private const val COMMAND_SHARE = 3
        private const val COMMAND_BIND_INFO = 4

        /**
         * 关闭后退页面
         */
        private const val COMMAND_CLOSE = -1

        private const val COMMAND_NOTIFY = 6

        private const val COMMAND_PAGE_FINISH = 8
    }
}
