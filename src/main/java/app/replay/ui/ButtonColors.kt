package app.replay.ui

/**
 * Both colours are Long values; a text button's container is 0L.
 */
class ButtonColors(@JvmField val containerColor: Long, @JvmField val contentColor: Long)

class ButtonElevation(@JvmField val elevation: Float)

object ButtonColorDefaults {
    /** Colours of a text button: no container, [contentColor] for the content. */
    @JvmStatic
    fun colors(contentColor: Long, composer: c0.o_2) = ButtonColors(0L, contentColor)
}
