/*
 * Stand-in for the uni-app runtime's JSON types (the host program, not served): UTSJSONObject is
 * a script object's keys and values, and JSON.parse hands text on to org.json, giving a
 * UTSJSONObject, a UTSArray or a plain value, or null where the text is not JSON.
 */
package io.dcloud.uts

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener

open class UTSJSONObject {
    private val values = LinkedHashMap<String, Any?>()

    operator fun get(key: String): Any? = values[key]

    operator fun set(key: String, value: Any?) {
        values[key] = value
    }

    fun hasOwnProperty(key: String): Boolean = values.containsKey(key)
}

object JSON {
    fun parse(text: String): Any? = try {
        val tokener = JSONTokener(text)
        val value = tokener.nextValue()
        // org.json reads a bare word as a string; JSON text does not.
        if (tokener.more() || (value is String && !text.trim().startsWith("\""))) null else convert(value)
    } catch (_: JSONException) {
        null
    }

    private fun convert(value: Any?): Any? = when (value) {
        is JSONObject -> UTSJSONObject().also { result ->
            value.keys().forEach { result[it] = convert(value.get(it)) }
        }
        is JSONArray -> UTSArray<Any?>().also { result ->
            for (i in 0 until value.length()) result.push(convert(value.get(i)))
        }
        JSONObject.NULL -> null
        else -> value
    }
}
