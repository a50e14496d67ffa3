// Stand-in for the UI toolkit's modifier and alignment basics, written from this project's callers.
package ui

import runtime.Composer

interface Modifier

class Alignment(@JvmField val horizontalBias: Float, @JvmField val verticalBias: Float)

object Alignments {
    @JvmField val start = Alignment(-1f, 0f)
    @JvmField val topStart = Alignment(-1f, -1f)
}

object ComposedModifiers {
    /**
     * Returns the modifier unchanged; Compose expands composed elements.
     */
    @JvmStatic
    fun materialize(composer: Composer, modifier: Modifier): Modifier = modifier
}

object ModifierRoot {
    @JvmField val instance: Modifier = o0.n_2.E
}

open class ModifierNode {
    @JvmField var kinds = 0
    @JvmField var aggregateKinds = 0
    @JvmField var child: ModifierNode? = null
    @JvmField var coordinator: Any? = null
}
