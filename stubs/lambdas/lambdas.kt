// Stand-in for the UI toolkit's composable lambda memory, written from this project's callers.
package lambdas

import runtime.Composer
import runtime.ComposerImpl

object ComposableLambdas {
    /** Keeps [block] in the composer under [key] and returns it. */
    @JvmStatic
    fun remember(key: Int, block: Function2<Any?, Any?, Any?>, composer: Composer): Function2<Any?, Any?, Any?> {
        (composer as ComposerImpl).lambdas[key] = block
        return block
    }
}
