// Stand-in for the UI toolkit's inlined node-update helper, written from this project's callers.
package outline

import runtime.ComposerImpl

object ComposeOutlines {
    /** Remembers [keyHash] and writes [value] into the current node with [setter]. */
    @JvmStatic
    fun applyKeyHash(keyHash: Int, composer: ComposerImpl, value: Int, setter: (Any?, Any?) -> Unit) {
        composer.updateRememberedValue(keyHash)
        composer.apply(value, setter)
    }
}
