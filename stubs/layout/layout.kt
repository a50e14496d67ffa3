// Stand-in for the UI toolkit's layout pieces (arrangements, column/box policies, padding, layout pass), written from this project's callers.
package layout

import androidx.compose.ui.platform.AndroidComposeView
import runtime.Composer
import ui.Alignment
import unit.Density
import unit.LayoutDirection

class Padding(@JvmField val start: Float, @JvmField val top: Float, @JvmField val end: Float) {
    fun d(): Float = top
}

/** Places items one after another with [space] dp between them. */
class HorizontalArrangement(@JvmField val space: Float) {
    fun spacing(): Float = space

    fun arrange(density: Density, total: Int, sizes: IntArray, direction: LayoutDirection, out: IntArray) {
        val gap = density.roundToPx(space)
        var x = 0
        for (i in sizes.indices) {
            out[i] = if (direction == LayoutDirection.Ltr) x else total - x - sizes[i]
            x += sizes[i] + gap
        }
    }
}

object Arrangements {
    /**
     * Rtl mirrors positions here, whereas Compose's Arrangement.Top is a vertical arrangement
     * whose arrange takes no layout direction and always stacks items from the top.
     */
    @JvmField val top = HorizontalArrangement(0f)
}

class MeasurePolicy(@JvmField val kind: String, @JvmField val arrangement: HorizontalArrangement?, @JvmField val alignment: Alignment, @JvmField val propagateMinConstraints: Boolean)

object ColumnLayout {
    @JvmStatic
    fun measurePolicy(arrangement: HorizontalArrangement, alignment: Alignment, composer: Composer, changed: Int) = MeasurePolicy("column", arrangement, alignment, false)
}

object BoxLayout {
    @JvmStatic
    fun measurePolicy(alignment: Alignment, propagateMinConstraints: Boolean) = MeasurePolicy("box", null, alignment, propagateMinConstraints)
}

class ColumnScopeImpl private constructor() {
    companion object {
        @JvmField val instance = ColumnScopeImpl()
    }
}

class LayoutPass(@JvmField val composeView: AndroidComposeView) {
    @JvmField var pending = true
    @JvmField var semanticsChecks = 0

    fun checkSemantics() { semanticsChecks++ }
}

class LayoutValue
