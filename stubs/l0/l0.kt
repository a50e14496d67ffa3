// Stand-in for a combining function, written from this project's callers.
package l0

fun interface j_2 {
    fun a(first: Any?, second: Any?): Any?
}
