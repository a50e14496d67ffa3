// Stand-in for small support helpers: an error detail builder, a key event forwarder, a preferences writer and a sized map, written from this project's callers.
package support

import android.content.SharedPreferences
import java.util.ArrayDeque

class IntercomBridge {
    companion object {
        /** The details sent with a failed call: the error code and message. */
        @JvmStatic fun errorDetails(bridge: IntercomBridge, code: Int, message: String?): Map<String, Any?> = mapOf("code" to code, "message" to message)
    }
}

/** Sends key events to the framework; each sent event is kept in [sent]. */
class KeyEventForwarder {
    @JvmField val sent = ArrayList<List<Any>>()

    fun sendKeyEvent(down: Boolean, physicalKey: Long, logicalKey: Long, timestamp: Long) {
        sent.add(listOf(down, physicalKey, logicalKey, timestamp))
    }
}

/** Strings saved together under [key] in [prefs], each followed by [separator]. */
class PrefsStringWriter(@JvmField val prefs: SharedPreferences, @JvmField val key: String, @JvmField val separator: String) {
    @JvmField val strings = ArrayDeque<String>()
}

class SizedMap(capacity: Int) : HashMap<String, Any?>(capacity)
