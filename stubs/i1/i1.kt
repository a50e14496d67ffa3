// Stand-in for the UI toolkit's packed units and embedded views, written from this project's callers.
package i1

open class b_2

class h_2(@JvmField val packed: Long)

class i_2(@JvmField val a: Int, @JvmField val b: Int)

/** A packed text unit: the type in bits 32..39, the float value in the low 32 bits. */
object m_2 {
    @JvmStatic fun b(value: Long): Long = value and 0xff00000000L

    @JvmStatic fun c(value: Long): Float = Float.fromBits(value.toInt())
}

object n_2 {
    @JvmStatic fun a(type: Long, other: Long): Boolean = type == other
}
