// Stand-in for the UI toolkit's draw modifier, written from this project's callers.
package androidx.compose.ui.draw

import o0.ModifierElement
import ui.Modifier

object a_2 {
    @JvmStatic
    fun c(modifier: Modifier, draw: Any): Modifier = ModifierElement(modifier, "drawWithContent", draw)
}
