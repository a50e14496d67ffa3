// Stand-in for a JSON library's settings and helpers, written from this project's callers.
package json

import com.google.gson.Strictness
import org.json.JSONArray
import org.json.JSONObject

class JsonSettings {
    @JvmField var strictness: Strictness? = null
}

object JsonUtils {
    /** A Map passes as is; a JSONObject becomes a Map, nested objects and arrays converted too. */
    @JvmStatic
    fun toMap(value: Any?): Map<String, Any?>? = when (value) {
        is JSONObject -> value.keys().asSequence().associateWith { plain(value.get(it)) }
        is Map<*, *> -> value.entries.associate { it.key.toString() to it.value }
        else -> null
    }

    private fun plain(value: Any?): Any? = when (value) {
        JSONObject.NULL -> null
        is JSONObject -> toMap(value)
        is JSONArray -> (0 until value.length()).map { plain(value.get(it)) }
        else -> value
    }
}
