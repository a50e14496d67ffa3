// Stand-in for the UI toolkit's pager state and layout info, written from this project's callers.
package N

/** Pager state: [c] holds the current page, its offset fraction and the nearest range; [o] the layout info. */
open class G_2(@JvmField var pageCount: Int) {
    @JvmField var c = H2.a_2(c0.h0_2(0), c0.g0_2(0f), L.F_2(0))
    @JvmField var d = 0
    @JvmField var e = 0
    @JvmField var o: c0.k0_2 = c0.e_2.P(z_2(), c0.U_2.J)
    @JvmField var w: c0.k0_2 = c0.e_2.P(null, c0.U_2.J)

    fun l(): Int = pageCount

    fun k(): z_2 = o.value as z_2

    fun j(): Int = (c.G as c0.h0_2).value

    fun m(): Int = k().b

    fun n(): Int = m() + k().c
}

/** Layout info: visible pages [a], page size [b], spacing [c]. */
class z_2(@JvmField var a: List<Any?> = emptyList(), @JvmField var b: Int = 0, @JvmField var c: Int = 0)

class k(@JvmField val a: Int, @JvmField val m: Int)
