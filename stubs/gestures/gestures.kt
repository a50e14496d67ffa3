// Stand-in for the UI toolkit's scrolling logic, written from this project's callers.
package gestures

/**
 * Scrolls along one axis; [nestedScope] consumes a delta and returns the part it used.
 * Offsets pack x's float bits in the high 32 bits and y's in the low 32 bits.
 */
class ScrollingLogic(@JvmField val horizontal: Boolean, @JvmField val reverseDirection: Boolean, @JvmField val nestedScope: (Float) -> Float) {
    fun reverse(value: Float): Float = if (reverseDirection) -value else value

    fun toOffset(value: Float): Long = if (horizontal) pack(value, 0f) else pack(0f, value)

    fun toFloat(offset: Long): Float = Float.fromBits((if (horizontal) offset shr 32 else offset).toInt())

    companion object {
        private fun pack(x: Float, y: Float): Long = (x.toRawBits().toLong() shl 32) or (y.toRawBits().toLong() and 0xffffffffL)

        /** Hands the offset's delta to [scope] and returns what it consumed, as an offset. */
        @JvmStatic
        fun performScroll(logic: ScrollingLogic, scope: (Float) -> Float, offset: Long, source: Int): Long = logic.toOffset(scope(logic.toFloat(offset)))
    }
}

class ScrollLogicHolder(@JvmField val logic: ScrollingLogic)
