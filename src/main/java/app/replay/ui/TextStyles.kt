package app.replay.ui

class TextStyles(@JvmField val buttonStyle: W0.I_2)

/**
 * The TextStyles class object is the key, so there is one key per class.
 */
object TextStyleLocals {
    /** Key of the current [TextStyles] among the composer's locals. */
    @JvmField val localTextStyles: Any = TextStyles::class.java
}
