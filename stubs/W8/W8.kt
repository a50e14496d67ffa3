// Stand-in for a no-argument callback type, written from this project's callers.
package W8

fun interface a_2 {
    fun invoke(): Any?
}
