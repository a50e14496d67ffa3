// Stand-in for the UI toolkit's foundation pieces (scroll state, content block lambda), written from this project's callers.
package foundation

class ScrollState

/** Content lambda (kind 1) that hands [state] to [block] when composed. */
class ComposableBlockLambda(@JvmField val block: (Any?) -> Any?, @JvmField val kind: Int, @JvmField val state: Any?) : Function2<Any?, Any?, Any?> {
    override fun invoke(composer: Any?, changed: Any?): Any? = block(state)
}
