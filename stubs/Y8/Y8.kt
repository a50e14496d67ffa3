// Stand-in for the math rounding helper, written from this project's callers.
package Y8

import kotlin.math.roundToInt

object a_2 {
    @JvmStatic
    fun E(value: Float): Int = value.roundToInt()
}
