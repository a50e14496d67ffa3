/*
 * Records button calls so they can be inspected. Each of the three public entry points passes a
 * style name and its full argument list to button. button appends one entry to the shared calls
 * list and then invokes the content lambda once. The style is always the entry's first element,
 * and the arguments follow in parameter order. Because calls lives on an object, entries from
 * every caller pile up until the list is cleared.
 */
package app.replay.ui

/** Button stand-ins: each call is recorded in [calls] (style first, then its arguments) and composes its content. */
object Buttons {
    @JvmField val calls = ArrayList<List<Any?>>()

    @JvmStatic
    fun filledButton(onClick: W8.a_2, modifier: ui.Modifier?, enabled: Boolean, shape: v0.d0_2?, colors: ButtonColors, elevation: ButtonElevation?, border: E.w_2?, contentPadding: layout.Padding?, interactionSource: I.j_2?, content: Function3<Any?, Any?, Any?, Any?>, composer: c0.o_2, changed: Int, defaults: Int) =
        button("filled", content, composer, onClick, modifier, enabled, shape, colors, elevation, border, contentPadding, interactionSource, content, composer, changed, defaults)

    @JvmStatic
    fun outlinedButton(onClick: W8.a_2, modifier: ui.Modifier?, enabled: Boolean, shape: v0.d0_2?, colors: ButtonColors, elevation: ButtonElevation?, border: E.w_2?, contentPadding: layout.Padding?, interactionSource: I.j_2?, content: Function3<Any?, Any?, Any?, Any?>, composer: c0.o_2, changed: Int, defaults: Int) =
        button("outlined", content, composer, onClick, modifier, enabled, shape, colors, elevation, border, contentPadding, interactionSource, content, composer, changed, defaults)

    @JvmStatic
    fun textButton(onClick: W8.a_2, modifier: ui.Modifier?, enabled: Boolean, shape: v0.d0_2?, colors: ButtonColors, elevation: ButtonElevation?, border: E.w_2?, contentPadding: layout.Padding?, interactionSource: I.j_2?, content: Function3<Any?, Any?, Any?, Any?>, composer: c0.o_2, changed: Int, defaults: Int) =
        button("text", content, composer, onClick, modifier, enabled, shape, colors, elevation, border, contentPadding, interactionSource, content, composer, changed, defaults)

    /**
     * content and composer arrive twice: once to be invoked, and once inside args so the recorded
     * entry keeps them.
     */
    private fun button(style: String, content: Function3<Any?, Any?, Any?, Any?>, composer: c0.o_2, vararg args: Any?) {
        calls.add(listOf(style, *args))
        // Content gets a null first argument, the composer, and 0 as its last argument.
        content(null, composer, 0)
    }
}
