package app.replay.ui

class LayoutSpec(@JvmField val collapseFraction: Float, @JvmField val padding: layout.Padding, @JvmField val centered: Boolean)

/**
 * Both halvings round toward zero: a height of 11 and child F of 4 give 3. A taller child gives a
 * negative value.
 */
object FieldLayout {
    /** Centred in [height] when [centered]; else at [top], but not above the middle of the [label]. */
    @JvmStatic
    fun verticalPosition(centered: Boolean, height: Int, top: Int, label: L0.U_2?, child: L0.U_2): Int =
        if (centered) (height - child.F) / 2 else maxOf(top, (label?.F ?: 0) / 2)
}
