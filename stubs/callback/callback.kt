// Stand-in for message-channel result callbacks and their entries, written from this project's callers.
package callback

open class Entry

interface ResultCallback {
    fun onResult(value: Any?)
    fun onError(error: Exception)
}

interface IntCallback {
    fun onValue(value: Int)
}
