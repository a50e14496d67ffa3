/*
 * Two-argument lambda that calls one Buttons function, passing every captured field in the same
 * order. Kind 0 picks filledButton, kind 1 picks outlinedButton, and every other kind picks
 * textButton. The composer argument is cast to c0.o_2 before dispatch, and each branch returns
 * Unit.
 */
package app.replay.ui

import kotlin.jvm.internal.Lambda

/**
 * Fields are handed to the button functions by position, so their order here must match those
 * functions' parameter lists.
 */
class DispatchLambda(
    @JvmField val onDismiss: W8.a_2,
    @JvmField val modifier: ui.Modifier?,
    @JvmField val visible: Boolean,
    @JvmField val colors: v0.d0_2?,
    @JvmField val state: ButtonColors,
    @JvmField val shapes: ButtonElevation?,
    @JvmField val typography: E.w_2?,
    @JvmField val textStyle: layout.Padding?,
    @JvmField val contentPadding: I.j_2?,
    @JvmField val onAction: Function3<Any?, Any?, Any?, Any?>,
    @JvmField val changedFlags: Int,
    @JvmField val changedFlags2: Int,
    @JvmField val kind: Int,
) : Lambda<Any?>(2), Function2<Any?, Any?, Any?> {
    override fun invoke(
        composer: Any?,
        o: Any?,
    ): Any? {
        // A composer of any other type throws ClassCastException before any button function is
        // called.
        val composer1 = composer as c0.o_2
        when (kind) {
            0 -> {
                // changedFlags or 1 sets the lowest bit before c0.e_2.a0 processes it, so 6
                // becomes 7 and 7 stays 7; changedFlags2 passes through as is.
                Buttons
                    .filledButton(
                        onDismiss,
                        modifier,
                        visible,
                        colors,
                        state,
                        shapes,
                        typography,
                        textStyle,
                        contentPadding,
                        onAction,
                        composer1,
                        c0.e_2.a0(changedFlags or 1),
                        changedFlags2,
                    )
                return Unit
            }

            // Same arguments and flag handling as kind 0; only the called function differs.
            1 -> {
                Buttons
                    .outlinedButton(
                        onDismiss,
                        modifier,
                        visible,
                        colors,
                        state,
                        shapes,
                        typography,
                        textStyle,
                        contentPadding,
                        onAction,
                        composer1,
                        c0.e_2.a0(changedFlags or 1),
                        changedFlags2,
                    )
                return Unit
            }

            else -> // All aggregated low level components share the same signature
            {
                // Reached for any kind other than 0 or 1, including negative values.
                Buttons
                    .textButton(
                        onDismiss,
                        modifier,
                        visible,
                        colors,
                        state,
                        shapes,
                        typography,
                        textStyle,
                        contentPadding,
                        onAction,
                        composer1,
                        c0.e_2.a0(changedFlags or 1),
                        changedFlags2,
                    )
                return Unit
            }
        }
    }
}
