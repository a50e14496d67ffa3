// Stand-in for the UI toolkit's Android composition locals, written from this project's callers.
package platform

import androidx.compose.ui.platform.AndroidComposeView
import runtime.Composer
import runtime.ComposerImpl

class CompositionOwnerInfo

object AndroidLocals {
    /** Makes [view] and [owner] the current locals (keyed by their classes), then runs [content]. */
    @JvmStatic
    fun provide(view: AndroidComposeView, owner: CompositionOwnerInfo, content: (Any?, Any?) -> Any?, composer: Composer, changed: Int) {
        val locals = (composer as ComposerImpl).locals
        locals[AndroidComposeView::class.java] = view
        locals[CompositionOwnerInfo::class.java] = owner
        content(composer, 0)
    }
}
