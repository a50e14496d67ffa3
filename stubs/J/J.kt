// Stand-in for the UI toolkit's padding values and a button text content lambda, written from this project's callers.
package J

class l0_2(@JvmField val start: Float, @JvmField val top: Float, @JvmField val end: Float) {
    fun d(): Float = top
}

/** Text content of a button (kind 5): hands on its [text]. */
class D0_2(@JvmField val kind: Int, @JvmField val text: String) : Function3<Any?, Any?, Any?, Any?> {
    override fun invoke(scope: Any?, composer: Any?, changed: Any?): Any? = text
}
