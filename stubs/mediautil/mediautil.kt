// Stand-in for the media library's logging, assertion and device helpers, written from this project's callers.
package mediautil

import android.util.Log

object DebugUtil {
    @JvmStatic
    fun logError(tag: String, message: String, error: Throwable?) {
        Log.e(tag, message, error)
    }

    @JvmStatic
    fun checkState(expression: Boolean) {
        if (!expression) throw IllegalStateException()
    }
}

open class ValueProvider(@JvmField var value: Int) {
    fun currentValue(): Int = value
}
