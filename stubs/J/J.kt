// Stand-in for the UI toolkit's button text content lambda, written from this project's callers.
package J

/** Text content of a button (kind 5): hands on its [text]. */
class D0_2(@JvmField val kind: Int, @JvmField val text: String) : Function3<Any?, Any?, Any?, Any?> {
    override fun invoke(scope: Any?, composer: Any?, changed: Any?): Any? = text
}
