// Stand-in for a byte-array helper of the media extractor, written from this project's callers.
package O2

object a_2 {
    /** Reads the big-endian int at [position] of [data]. */
    @JvmStatic
    fun a(position: Int, data: ByteArray): Int =
        (data[position].toInt() and 0xFF shl 24) or (data[position + 1].toInt() and 0xFF shl 16) or
            (data[position + 2].toInt() and 0xFF shl 8) or (data[position + 3].toInt() and 0xFF)
}
