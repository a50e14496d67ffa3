// Stand-in for small checks and holders of the app's libraries, written from this project's callers.
package m4

object f_2 {
    @JvmStatic
    fun I(message: String, value: Any?) {
        if (value == null) throw NullPointerException(message)
    }
}

class n_2(@JvmField var G: Any?)
