// Stand-in for a one-argument function interface, written from this project's callers.
package q8

fun interface n_2 {
    fun n(input: Any?): Any?
}
