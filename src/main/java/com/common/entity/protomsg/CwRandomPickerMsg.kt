/*
 * Message of type 25 carrying a creator id, the picked user's id and nick name, and a list of nick
 * names. onRawJson fills these fields from JSON, and encodeTo writes them back under the same
 * keys.
 */
package com.common.entity.protomsg

import com.base.utils.JsonUtils2
import com.google.gson.JsonObject
import com.google.gson.JsonParser

class CwRandomPickerMsg:ProtoMsgBase() {

    var creator_id: Int?=null

    var picker_user_id: Int? = null

    var picker_nick_name: String? = null

    var nick_name_list: List<String>? = null

    override fun onRawJson(jsonObject: JsonObject?) {
        jsonObject?.apply {
            // The three scalar keys are read without null checks, so each must be present with a
            // value. Only nick_name_list may be absent, and then the previous list is kept.
            creator_id = get("creator_id").asInt
            picker_user_id = get("picker_user_id").asInt
            picker_nick_name = get("picker_nick_name").asString
            get("nick_name_list")?.asJsonArray?.map {
                it.asString
            }?.let { nick_name_list = it }
        }
    }

    override fun encodeTo(jsonObject: JsonObject?) {
        // Gson's addProperty stores a null value as JSON null, so a null field still produces its
        // key.
        jsonObject?.addProperty("creator_id",creator_id)
        jsonObject?.addProperty("picker_user_id",picker_user_id)
        jsonObject?.addProperty("picker_nick_name",picker_nick_name)
        // The list is written as a JSON array, as onRawJson reads it; a null list is left out.
        nick_name_list?.let { jsonObject?.add("nick_name_list", JsonParser.parseString(JsonUtils2.toJson(it))) }
    }

    override fun getMsgType(): Int = 25
}
