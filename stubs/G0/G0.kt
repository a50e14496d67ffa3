// Stand-in for the UI toolkit's value-holding nodes, written from this project's callers.
package G0

class d_2(@JvmField var c: Any?)

class g_2(private val make: () -> Any?) {
    fun y0(): Any? = make()
}
