// Stand-in for the UI toolkit's layout-id modifier, written from this project's callers.
package androidx.compose.ui.layout

import o0.ModifierElement
import ui.Modifier

object a_2 {
    @JvmStatic
    fun c(modifier: Modifier, id: Any): Modifier = ModifierElement(modifier, "layoutId", id)
}
