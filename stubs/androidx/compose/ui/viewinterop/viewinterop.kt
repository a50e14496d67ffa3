// Stand-in for the UI toolkit's Android view interop call, written from this project's callers.
package androidx.compose.ui.viewinterop

import runtime.Composer
import runtime.ComposerImpl
import ui.Modifier

object a_2 {
    /** Records the call, with its arguments, in the composer's calls. */
    @JvmStatic
    fun a(factory: (Any?) -> Any?, modifier: Modifier, onReset: (Any?) -> Any?, onRelease: (Any?) -> Any?, update: (Any?) -> Any?, composer: Composer, changed: Int, defaults: Int) {
        (composer as ComposerImpl).calls.add(listOf("AndroidView", factory, modifier, onReset, onRelease, update, changed, defaults))
    }
}
