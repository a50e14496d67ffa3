/*
 * Records decorate calls so they can be inspected, and still composes the inner field so its
 * content runs.
 */
package app.replay.ui

/** Records each decorate call's arguments in [calls], in order, then composes the inner field. */
class DecoratedField {
    @JvmField val calls = ArrayList<List<Any?>>()

    fun decorate(
        value: String?, innerField: Function2<Any?, Any?, Any?>, enabled: Boolean, singleLine: Boolean, transformation: c1.J_2,
        interactionSource: I.j_2?, isError: Boolean, label: Function2<Any?, Any?, Any?>, placeholder: Function2<Any?, Any?, Any?>,
        leadingIcon: Function2<Any?, Any?, Any?>, trailingIcon: Function2<Any?, Any?, Any?>, prefix: Function2<Any?, Any?, Any?>,
        suffix: Function2<Any?, Any?, Any?>, supportingText: Function2<Any?, Any?, Any?>?, shape: v0.d0_2?, colors: FieldColors,
        contentPadding: layout.Padding, container: Function2<Any?, Any?, Any?>, composer: c0.o_2, changed: Int, changed1: Int, defaults: Int,
    ) {
        // Each entry keeps 21 values in parameter order without the composer, so index 18 is
        // changed and index 20 is defaults.
        calls.add(listOf(value, innerField, enabled, singleLine, transformation, interactionSource, isError, label, placeholder, leadingIcon, trailingIcon,
            prefix, suffix, supportingText, shape, colors, contentPadding, container, changed, changed1, defaults))
        // Only the inner field is invoked; label, icons and the other slots are recorded but never
        // called.
        innerField(composer, 0)
    }
}
