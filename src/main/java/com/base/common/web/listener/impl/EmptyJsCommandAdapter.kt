/*
 * Implements onEvent as a no-op, so subclasses override only the events they need.
 */
package com.base.common.web.listener.impl

import org.json.JSONObject

open class EmptyJsCommandAdapter : JsCommandAdapter() {
    override fun onEvent(jsonObject: JSONObject, event: String?) {
    }
}
