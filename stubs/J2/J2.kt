// Stand-in for the media library's extractor input and timestamp seeking types, written from this project's callers.
package J2

import java.io.EOFException

/** Input over [data]: [H] the read position, [G] the length, [J] the peek offset past [H]. */
open class k(private val data: ByteArray) {
    @JvmField var H = 0L
    @JvmField var G = data.size.toLong()
    @JvmField var J = 0

    /** Peeks [length] bytes into [target]; false only when [allowEndOfInput] and the input is already at its end. */
    fun i(target: ByteArray, offset: Int, length: Int, allowEndOfInput: Boolean): Boolean {
        val start = (H + J).toInt()
        if (start + length > data.size) {
            if (allowEndOfInput && start >= data.size) return false
            throw EOFException()
        }
        System.arraycopy(data, start, target, offset, length)
        J += length
        return true
    }

    fun f(length: Int, allowEndOfInput: Boolean): Boolean {
        if (H + J + length > data.size) {
            if (allowEndOfInput && H + J >= data.size) return false
            throw EOFException()
        }
        J += length
        return true
    }
}

class g_2(@JvmField val a: Int, @JvmField val b: Long, @JvmField val c: Long) {
    companion object {
        @JvmField val d = g_2(-3, -9223372036854775807L, -1L)
    }
}

interface h_2 {
    fun d(input: k, nextStartPosition: Long): g_2

    fun f()
}

interface n_2
