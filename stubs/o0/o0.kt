// Stand-in for the UI toolkit's modifier chain and modifier nodes, written from this project's callers.
package o0

import ui.Modifier

/** One link of a modifier chain: what was added ([name], [value]) on top of [outer]. */
class ModifierElement(@JvmField val outer: Modifier, @JvmField val name: String, @JvmField val value: Any?) : Modifier

class n_2 : Modifier {
    companion object {
        @JvmField
        val E: Modifier = n_2()
    }
}

open class p_2 {
    @JvmField var Q_3 = false
    @JvmField var J: p_2? = null
    @JvmField var H = 0
    @JvmField var G_3 = 0
}
