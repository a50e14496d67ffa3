// Stand-in for a null-check helper, written from this project's callers.
package a

object a_2 {
    @JvmStatic
    fun s(message: String, value: Any?) {
        if (value == null) throw NullPointerException(message)
    }
}
