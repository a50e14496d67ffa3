// Stand-in for the UI toolkit's interpolation helper, written from this project's callers.
package Y6

import kotlin.math.roundToInt

object n0_2 {
    @JvmStatic
    fun z(start: Int, fraction: Float, stop: Int): Int = start + ((stop - start) * fraction).roundToInt()
}
