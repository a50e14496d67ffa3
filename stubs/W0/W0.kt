// Stand-in for the UI toolkit's text ranges, styles and slots, written from this project's callers.
package W0

class f_2

/** A packed text range: start in the high 32 bits, end in the low 32. */
object H_2 {
    @JvmStatic fun b(range: Long): Boolean = (range shr 32).toInt() == range.toInt()
}

class I_2
