// Stand-in for the UI toolkit's key comparison, written from this project's callers.
package F0

object a_2 {
    @JvmStatic
    fun a(key: Long, other: Long): Boolean = key == other
}
