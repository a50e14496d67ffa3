// Stand-in for the UI toolkit's composable lambda wrapper, written from this project's callers.
package k0

/** A composable lambda under [key]: runs [block] with two or three arguments. */
class c_2(@JvmField val key: Int, @JvmField val block: Any) : Function2<Any?, Any?, Any?>, Function3<Any?, Any?, Any?, Any?> {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(composer: Any?, changed: Any?): Any? = (block as Function2<Any?, Any?, Any?>)(composer, changed)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(scope: Any?, composer: Any?, changed: Any?): Any? = (block as Function3<Any?, Any?, Any?, Any?>)(scope, composer, changed)

    companion object {
        // Never remembered in the composer, unlike the UI toolkit.
        @JvmStatic
        fun d(key: Int, block: Any, composer: c0.o_2): c_2 = c_2(key, block)
    }
}
