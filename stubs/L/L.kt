// Stand-in for the UI toolkit's lazy-layout range state, pager interface and a combined modifier, written from this project's callers.
package L

class F_2(@JvmField var value: Int) {
    fun b(page: Int) {
        value = page
    }
}

interface l_2 {
    fun a(): Int

    fun b(page: Int, offset: Int)

    fun g(): Int

    fun k(): Int

    fun l(page: Int): Float

    fun r(): Int
}

class V_2(@JvmField val a: Any?, @JvmField val b: Any?)
