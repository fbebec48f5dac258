package com.base.common.web.listener.impl

import org.json.JSONException
import org.json.JSONObject

/**
 * Takes a bridge message as JSON text and hands the parsed object with the text to onEvent; text
 * that is not a JSON object is dropped.
 */
abstract class JsCommandAdapter {

    open fun onMessage(data: String?) {
        if (data == null) {
            return
        }
        try {
            onEvent(JSONObject(data), data)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    abstract fun onEvent(jsonObject: JSONObject, event: String?)
}
