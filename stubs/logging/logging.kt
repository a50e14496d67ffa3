// Stand-in for the work library's logger, written from this project's callers.
package logging

import android.util.Log

/** Writes debug lines and keeps them in [lines]. */
class Logger {
    @JvmField val lines = ArrayList<String>()

    fun log(tag: String, message: String) {
        lines.add("$tag: $message")
        Log.d(tag, message)
    }

    companion object {
        private val instance = Logger()

        @JvmStatic fun get(): Logger = instance
    }
}

