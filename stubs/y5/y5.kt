// Stand-in for a two-int packer, written from this project's callers.
package y5

object e_2 {
    @JvmStatic fun b(high: Int, low: Int): Long = (high.toLong() shl 32) or (low.toLong() and 0xffffffffL)
}
