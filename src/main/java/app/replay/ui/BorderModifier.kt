/*
 * Three-argument lambda that reads a Boolean from borderState through the composer. It passes that
 * value, with the captured enabled, filled, colors, stroke width and corner radius, to a0.U_2.e,
 * and returns o0.n_2.E combined with the result wrapped in G.D0_2.
 */
package app.replay.ui

import kotlin.jvm.internal.Lambda

class BorderModifier(
    @JvmField val borderState: I.j_2,
    @JvmField val enabled: Boolean,
    @JvmField val filled: Boolean,
    @JvmField val colors: FieldColors,
    @JvmField val strokeWidth: Float,
    @JvmField val cornerRadius: Float,
) : Lambda<Any?>(3), Function3<Any?, Any?, Any?, Any?> {
    override fun invoke(
        modifier: Any?,
        composer: Any?,
        flags: Any?,
    ): Any? {
        val composer1 = composer as c0.t_2
        composer1.T(-891038934)
        // The read value is cast to Boolean, which throws if it holds anything else.
        val changed = ca.h_2.q(borderState, composer1, 0).value as Boolean

        val borderBrush = a0.U_2.e(enabled, filled, changed, colors, strokeWidth, cornerRadius, composer1, 0)

        val result =
            androidx.compose.ui.draw.a_2.c(
                o0.n_2.E,
                G.D0_2(
                    borderBrush,
                    2,
                ),
            )
        // Runs only after the result is built, so the keyed T call and this call enclose all
        // composer work in the body.
        composer1.q(false)
        return result
    }
}
