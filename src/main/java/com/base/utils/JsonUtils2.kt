/*
 * Companion functions are marked @JvmStatic so Java callers can write JsonUtils2.toJson(x) without
 * going through Companion.
 */
package com.base.utils

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser

/**
 * Gson helpers shared by the app: objects to JSON text and back, and JSON text to a JsonObject.
 */
class JsonUtils2 {
    companion object {
        /**
         * One Gson with default settings serves every call, so all helpers share the same field
         * naming and null handling.
         */
        private val gson = Gson()

        @JvmStatic
        fun toJson(src: Any?): String = gson.toJson(src)

        @JvmStatic
        fun <T> fromJson(json: String?, clazz: Class<T>): T = gson.fromJson(json, clazz)

        @JvmStatic
        fun <T> fromJson(json: JsonElement?, clazz: Class<T>): T = gson.fromJson(json, clazz)

        /**
         * Throws when the text is not a JSON object.
         */
        @JvmStatic
        fun fromString(json: String?): JsonObject = JsonParser.parseString(json).asJsonObject
    }
}
