// Stand-in for the UI toolkit's scroll modifiers, written from this project's callers.
package scrolling

import foundation.ScrollState
import o0.ModifierElement
import ui.Modifier

object ScrollModifiers {
    @JvmStatic
    fun verticalScroll(modifier: Modifier, state: ScrollState, reverse: Boolean, defaults: Int): Modifier = ModifierElement(modifier, "verticalScroll", state)
}
