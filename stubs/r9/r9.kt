// Stand-in for a value loader interface, written from this project's callers.
package r9

fun interface a_2 {
    fun a(key: Any?): Any?
}
