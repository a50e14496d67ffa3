// Stand-in for the UI toolkit's text field and content-color helpers, written from this project's callers.
package a0

import app.replay.ui.FieldColors
import runtime.State

class Border(@JvmField val width: Float, @JvmField val color: Long)

object U_2 {
    /** Padding beside an icon, in dp. */
    @JvmField var c = 16f

    /** The field border: [focusedWidth] when focused, else [unfocusedWidth], in the colour [colors] give. */
    @JvmStatic
    fun e(enabled: Boolean, isError: Boolean, focused: Boolean, colors: FieldColors, focusedWidth: Float, unfocusedWidth: Float, composer: c0.o_2, changed: Int): Border =
        Border(if (focused) focusedWidth else unfocusedWidth, colors.borderColor(enabled, isError, focused))

    @JvmStatic
    fun g(child: L0.U_2?): Int = child?.F ?: 0

    @JvmStatic
    fun h(child: L0.U_2?): Int = child?.E ?: 0

    /** Runs [content] with [color] and [style] as the current content colour and text style. */
    @JvmStatic
    fun c(color: Long, style: W0.I_2, content: Function2<Any?, Any?, Any?>, composer: c0.o_2, changed: Int) = u_2.b(color, style, content, composer, changed)
}

object u_2 {
    /** Content colour and text style handed to the last content run. */
    @JvmField var color = 0L
    @JvmField var style: W0.I_2? = null

    @JvmStatic
    fun b(color: Long, style: W0.I_2, content: Function2<Any?, Any?, Any?>, composer: c0.o_2, changed: Int) {
        this.color = color
        this.style = style
        content(composer, 0)
    }
}
