// Stand-in for the media library's byte buffer, timestamp adjuster and platform constants, written from this project's callers.
package s2

import android.os.Build

/** A readable byte array: [a] the data, [b] the read position, [c] the limit. */
class o_2(size: Int) {
    @JvmField var a = ByteArray(size)
    @JvmField var b = 0
    @JvmField var c = size

    fun a(): Int = c - b

    fun A(): Int = (u() shl 8) or u()

    fun D(limit: Int) = E(limit, if (a.size < limit) ByteArray(limit) else a)

    fun E(limit: Int, data: ByteArray) {
        a = data
        c = limit
        b = 0
    }

    /**
     * Any position is accepted here, where the library's byte buffer rejects one outside 0 to the
     * limit.
     */
    fun G(position: Int) {
        b = position
    }

    fun H(count: Int) {
        b += count
    }

    fun t(): Int = (u() shl 21) or (u() shl 14) or (u() shl 7) or u()

    fun u(): Int = a[b++].toInt() and 0xFF

    fun x(): Int = (u() shl 16) or (u() shl 8) or u()
}

/** Turns 90 kHz clock values into microseconds, shifted by [offsetUs]. */
class t_2(@JvmField var offsetUs: Long) {
    fun b(pts: Long): Long = pts * 1_000_000L / 90_000L + offsetUs
}

object w_2 {
    @JvmField var a = Build.VERSION.SDK_INT
    @JvmField val f = ByteArray(0)
}
