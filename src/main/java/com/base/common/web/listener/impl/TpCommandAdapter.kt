/*
 * Keeps the raw message text so the test-paper callbacks, reached through onEvent, still receive
 * it.
 */
package com.base.common.web.listener.impl

import org.json.JSONObject

/**
 * Commands of a test-paper page (closeBoard, pageChanged, scroll, paperAction), each handed the
 * parsed object and the message text; other events are ignored.
 */
open class TpCommandAdapter : JsCommandAdapter() {

    /**
     * Set before parsing on every message, so onEvent's handlers see this message's text; a null
     * message is stored as "".
     */
    private var lastData: String = ""

    override fun onMessage(data: String?) {
        lastData = data ?: ""
        super.onMessage(data)
    }

    override fun onEvent(jsonObject: JSONObject, event: String?) {
        // The courseware events never reach here, because the parent dispatches them earlier.
        when (event) {
            "closeBoard" -> onCloseBoard(jsonObject, lastData)
            "pageChanged" -> onPageChanged(jsonObject, lastData)
            "scroll" -> onScroll(jsonObject, lastData)
            "paperAction" -> onPaperAction(jsonObject, lastData)
        }
    }

    open fun onCloseBoard(jsonObject: JSONObject, data: String) {
    }

    open fun onPageChanged(jsonObject: JSONObject, data: String) {
    }

    open fun onScroll(jsonObject: JSONObject, data: String) {
    }

    open fun onPaperAction(jsonObject: JSONObject, data: String) {
    }
}
