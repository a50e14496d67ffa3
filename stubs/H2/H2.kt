// Stand-in for a pager scroll position and a zip end-of-directory record, written from this project's callers.
package H2

class a_2(@JvmField var G: Any?, @JvmField var H: Any?, @JvmField var J: Any?) {
    @JvmField var I: Any? = null
}

class t_2(@JvmField val c: Int, @JvmField val a: Long, @JvmField val b: Long)
