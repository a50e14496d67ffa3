// Stand-in for the UI toolkit's measured children, placement and subcomposition state, written from this project's callers.
package L0

import unit.LayoutDirection

/** A measured child: [E] is its width and [F] its height. */
class U_2(@JvmField var E: Int, @JvmField var F: Int)

/** Collects every placement made through it, in order: child, x, y. */
class T_2 {
    @JvmField val placements = ArrayList<Triple<U_2, Int, Int>>()

    companion object {
        /** Places [child] at [offset], which packs x in its high 32 bits and y in its low 32 bits. */
        @JvmStatic
        fun e(scope: T_2, child: U_2, offset: Long) = f(scope, child, (offset shr 32).toInt(), offset.toInt())

        @JvmStatic
        fun f(scope: T_2, child: U_2, x: Int, y: Int) { scope.placements.add(Triple(child, x, y)) }
    }
}

class K_2(@JvmField var density: Float, @JvmField var layoutDirection: LayoutDirection)

class w_2 {
    @JvmField var d = false
}

class e0_2(@JvmField var state: Slots) {
    /** The slots of one subcomposing layout: its node [E], the count of handled slots [R] and the slots by id [J]. */
    class Slots(@JvmField var E: N0.E_2, @JvmField var R: Int, @JvmField val J: MutableMap<Any?, Any?>)

    fun a(): Slots = state
}
