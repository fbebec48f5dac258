/*
 * Strips JSON nulls before Gson binds a tree to a type. deserialize prunes an incoming object or
 * array in place, recursing through nested objects and arrays to drop null members and null
 * elements, then passes the pruned tree to the injected Gson.
 */
package com.velnovio.data_module.converter

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.lang.reflect.Type
import java.util.LinkedList

  internal class NoNullAdapter(private val gson: Gson) :
    JsonDeserializer<Any> {

    /**
     * Null indexes are gathered during the loop and removed after it, because the array is being
     * walked by its iterator.
     */
    private fun removeNullsFromArray(array: JsonArray) {
        // Highest index first, so earlier removals don't shift later ones
        val nullIndexes = LinkedList<Int>()

        for ((index, element) in array.withIndex()) {
            if (element.isJsonNull) {
                nullIndexes.addFirst(index)
            } else if (element.isJsonObject) {
                removeNullsFromObject(element.asJsonObject)
            } else if (element.isJsonArray) {
                removeNullsFromArray(element.asJsonArray)
            }
        }

        // If nulls sit at indexes 1 and 3, the list holds [3, 1], so index 3 goes first and index
        // 1 still points at the right element.
        nullIndexes.forEach { array.remove(it) }
    }

    private fun removeNullsFromObject(obj: JsonObject) {
        val keys = ArrayList<String>()

        for ((key, value) in obj.entrySet()) {
            if (value.isJsonNull) {
                keys.add(key)
            } else if (value.isJsonObject) {
                removeNullsFromObject(value.asJsonObject)
            } else if (value.isJsonArray) {
                removeNullsFromArray(value.asJsonArray)
            }
        }

        // Keys are removed only after the entrySet loop ends, since the map is being iterated.
        keys.forEach { obj.remove(it) }
    }

    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): Any {
        return when {
            json?.isJsonObject == true -> {
                val jsonObject = json.asJsonObject
                removeNullsFromObject(jsonObject)
                // The pruning changes the caller's tree as well, not a copy.
                gson.fromJson(jsonObject, typeOfT)
            }
            json?.isJsonArray == true -> {
                val jsonArray = json.asJsonArray
                removeNullsFromArray(jsonArray)
                gson.fromJson(jsonArray, typeOfT)
            }
            else -> gson.fromJson(json, typeOfT)
        }
    }
}
