// Stand-in for the UI toolkit's units (constraints, density, layout direction), written from this project's callers.
package unit

import kotlin.math.roundToInt

enum class LayoutDirection { Ltr, Rtl }

class Density(@JvmField val density: Float) {
    fun roundToPx(dp: Float): Int = (dp * density).roundToInt()
}

/** [value] packs the maximum width in its high 32 bits and the maximum height in its low 32 bits. */
class Constraints(@JvmField val value: Long) {
    companion object {
        @JvmStatic
        fun maxWidth(value: Long): Int = (value shr 32).toInt()
    }
}
