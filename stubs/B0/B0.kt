// Stand-in for the UI toolkit's button row content lambda, written from this project's callers.
package B0

/** A button's row (kind 9): runs [content] inside the [padding]. */
class Q_2(@JvmField val padding: layout.Padding, @JvmField val kind: Int, @JvmField val content: Function3<Any?, Any?, Any?, Any?>) : Function2<Any?, Any?, Any?> {
    override fun invoke(composer: Any?, changed: Any?): Any? = content(this, composer, 0)
}
