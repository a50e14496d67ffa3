// Stand-in for the UI toolkit's text selection manager, written from this project's callers.
package U

/** Selection state over [value]; ranges are packed as start shl 32 or end. */
open class K_2(@JvmField var value: c1.B_2) {
    @JvmField var d: Q.e0_2? = null
    @JvmField var j: t0.p_2? = null
    @JvmField var m = 0L
    @JvmField var r = 0
    @JvmField var enabled = true
    @JvmField var selecting = false
    @JvmField var handle: Q.S_2? = null
    @JvmField var range = 0L

    fun j(): Boolean = enabled

    fun l(): c1.B_2 = value

    fun h(selecting: Boolean) {
        this.selecting = selecting
    }

    fun r(handle: Q.S_2) {
        this.handle = handle
    }

    companion object {
        /** A new selection is collapsed at [offset]; otherwise it runs from the start offset [K_2.m] to [offset]. */
        @JvmStatic
        fun c(state: K_2, value: c1.B_2?, offset: Long, isNewSelection: Boolean, endHandle: Boolean, adjustment: S7.a_2?, dragging: Boolean): Long {
            val start = if (isNewSelection) offset else state.m
            state.range = (start shl 32) or (offset and 0xffffffffL)
            return state.range
        }
    }
}
