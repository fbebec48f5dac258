/*
 * Subclasses override only the callbacks they need: the six courseware ones are empty by default,
 * while onEvent must be written.
 */
package com.base.common.web.listener.impl

import org.json.JSONException
import org.json.JSONObject

/**
 * Takes a page message as JSON text whose "event" field names it. The courseware player's events
 * (pptState, pptInfo, pptLoadEnd, pptPlaying, pptPaused, mediaState) go to their own methods with
 * the parsed object and the text; any other event goes to onEvent. Text that is not a JSON object
 * is dropped.
 */
abstract class JsCommandAdapter {

    open fun onMessage(data: String?) {
        // A null message is ignored without any callback.
        if (data == null) {
            return
        }
        try {
            val jsonObject = JSONObject(data)
            // optString gives "" for a missing event field, so {"a":1} reaches onEvent with "" as
            // the event.
            when (val event = jsonObject.optString(KEY_EVENT)) {
                "pptState" -> onPptState(jsonObject, data)
                "pptInfo" -> onPptInfo(jsonObject, data)
                "pptLoadEnd" -> onPptLoadEnd(jsonObject, data)
                "pptPlaying" -> onPptPlaying(jsonObject, data)
                "pptPaused" -> onPptPaused(jsonObject, data)
                "mediaState" -> onMediaState(jsonObject, data)
                else -> onEvent(jsonObject, event)
            }
        } catch (e: JSONException) {
            // Text such as "[1]" or "hello" is not a JSON object, so it is logged and no callback
            // runs. An exception from a callback that is not a JSONException passes to the caller.
            e.printStackTrace()
        }
    }

    open fun onPptState(jsonObject: JSONObject, data: String) {
    }

    open fun onPptInfo(jsonObject: JSONObject, data: String) {
    }

    open fun onPptLoadEnd(jsonObject: JSONObject, data: String) {
    }

    open fun onPptPlaying(jsonObject: JSONObject, data: String) {
    }

    open fun onPptPaused(jsonObject: JSONObject, data: String) {
    }

    open fun onMediaState(jsonObject: JSONObject, data: String) {
    }

    abstract fun onEvent(jsonObject: JSONObject, event: String?)

    companion object {
        const val KEY_EVENT = "event"
    }
}
