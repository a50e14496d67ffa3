// Stand-in for a dependency provider, written from this project's callers.
package q7

fun interface b_2 {
    fun get(): Any?
}
