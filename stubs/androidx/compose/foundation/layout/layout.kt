// Stand-in for the UI toolkit's padding and size modifiers, written from this project's callers.
package androidx.compose.foundation.layout

import layout.Padding
import o0.ModifierElement
import ui.Modifier
import unit.LayoutDirection

object a_2 {
    @JvmStatic
    fun f(padding: Padding, direction: LayoutDirection): Float = if (direction == LayoutDirection.Ltr) padding.start else padding.end

    @JvmStatic
    fun e(padding: Padding, direction: LayoutDirection): Float = if (direction == LayoutDirection.Ltr) padding.end else padding.start

    /** Padding of [horizontal] dp left and right and [vertical] dp above and below. */
    @JvmStatic
    fun l(modifier: Modifier, horizontal: Float, vertical: Float, defaults: Int): Modifier = ModifierElement(modifier, "padding", Pair(horizontal, vertical))

    /** Width as wide as the widest child wants. */
    @JvmStatic
    fun p(modifier: Modifier): Modifier = ModifierElement(modifier, "widthMax", null)
}
