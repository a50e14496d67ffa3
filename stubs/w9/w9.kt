// Stand-in for a keyed registry that loads each value once, written from this project's callers.
package w9

class c_2 {
    @JvmField val values = HashMap<Any?, Any?>()

    @Synchronized
    fun a(key: Any?, loader: r9.a_2): Any? = values.getOrPut(key) { loader.a(key) }
}
