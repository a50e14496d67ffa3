// Stand-in for immutable list helpers, written from this project's callers.
package collect

class ListSource(private val items: List<Any?>) {
    fun items(): List<Any?> = items
}

/** An unmodifiable copy of a list. */
class InputConnectionHolder private constructor(items: List<Any?>) : List<Any?> by items {
    companion object {
        @JvmStatic fun copyOf(items: List<Any?>): InputConnectionHolder = InputConnectionHolder(ArrayList(items))
    }
}
