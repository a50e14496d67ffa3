// Stand-in for the program-stream duration reader of the media library, written from this project's callers.
package p3

import s2.o_2

object v_2 {
    /** Reads the SCR of the pack header at the buffer's position without moving it; unset when the marker bits are wrong. */
    @JvmStatic
    fun c(buffer: o_2): Long {
        if (buffer.a() < 9) return -9223372036854775807L
        val s = LongArray(9) { buffer.a[buffer.b + it].toLong() and 0xFF }
        if (s[0] and 0xC4 != 0x44L || s[2] and 4 != 4L || s[4] and 4 != 4L || s[5] and 1 != 1L || s[8] and 3 != 3L) {
            return -9223372036854775807L
        }
        return (s[0] and 0x38 shr 3 shl 30) or (s[0] and 3 shl 28) or (s[1] shl 20) or (s[2] and 0xF8 shr 3 shl 15) or
            (s[2] and 3 shl 13) or (s[3] shl 5) or (s[4] and 0xF8 shr 3)
    }
}
