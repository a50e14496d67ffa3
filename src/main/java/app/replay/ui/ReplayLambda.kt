/*
 * Holds four unrelated bodies behind one two-argument function, with input, arg and callback
 * reinterpreted for each kind through unchecked casts. Kinds 0 to 2 treat p1 as a composer and p2
 * as a flag number, and may return early. Kind 0 builds button content from arg and callback, kind
 * 1 renders a text button whose click callback is kept in the composer, and kind 2 forwards to
 * a0.U_2.c. Any other kind appends a file frame to a replay cache and then calls
 * ReplayIntegration.k.
 */
package app.replay.ui

import io.sentry.android.replay.ReplayIntegration
import java.io.File
import kotlin.jvm.internal.Lambda

/**
 * Shared two-argument lambda; [kind] selects which body runs.
 */
class ReplayLambda(
    @JvmField val kind: Int,
    @JvmField val input: Long,
    @JvmField val arg: Any?,
    @JvmField val callback: Any?,
) : Lambda<Any?>(2), Function2<Any?, Any?, Any?> {
    /**
     * Builds the cache-frame case: kind 3 falls to the else branch, so invoke must then receive a
     * ReplayCache as p1.
     */
    constructor(file: File, input: Long, integration: ReplayIntegration) :
        this(3, input, file, integration)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(
        p1: Any?,
        p2: Any?,
    ): Any? {
        when (kind) {
            0 -> {
                val composer = p1 as c0.o_2
                // impl.y() is consulted only when the low two bits equal 2. For example, p2 6
                // gives 2 and may skip through impl.N(), while 7 gives 3 and always runs the body.
                if (((p2 as Number).toInt() and 3) == 2) {
                    val impl = composer as c0.t_2
                    if (impl.y()) {
                        impl.N()
                        return Unit
                    }
                }
                composable(composer)
                return Unit
            }

            1 -> {
                val composer = p1 as c0.o_2
                if (((p2 as Number).toInt() and 3) == 2) {
                    val impl = composer as c0.t_2
                    if (impl.y()) {
                        impl.N()
                        return Unit
                    }
                }
                val colors = ButtonColorDefaults.colors(input, composer)
                val impl = composer as c0.t_2
                val state = arg as ActionState
                // impl.g(state) runs before impl.I() reads the stored value. A new ActionCallback
                // is created and stored through impl.d0 when g reports a change or when the stored
                // value is identical to c0.n_2.a.
                val changed = impl.g(state)
                var onClick = impl.I()
                // Remember the click callback unless the state changed
                if (changed || onClick === c0.n_2.a) {
                    onClick = ActionCallback(state, 1)
                    impl.d0(onClick)
                }
                // In this branch arg must be an ActionState and callback a String, which J.D0_2
                // wraps as the button content.
                Buttons
                    .textButton(
                        (onClick as W8.a_2),
                        null,
                        false,
                        null,
                        colors,
                        null,
                        null,
                        null,
                        null,
                        k0.c_2.d(
                            521110564,
                            J.D0_2(
                                5,
                                callback as String,
                            ),
                            impl,
                        ),
                        impl,
                        805306368,
                        494,
                    )
                return Unit
            }

            2 -> {
                val composer = p1 as c0.o_2
                if (((p2 as Number).toInt() and 3) == 2) {
                    val impl = composer as c0.t_2
                    if (impl.y()) {
                        impl.N()
                        return Unit
                    }
                }
                // Kind 2 requires arg to be a W0.I_2 and callback a two-argument function, or the
                // casts throw.
                a0.U_2.c(input, arg as W0.I_2, callback as Function2<Any?, Any?, Any?>, composer, 0)
                return Unit
            }

            else -> {
                // p1 must be a ReplayCache; the frame is added to its L list before
                // ReplayIntegration.k is called with callback.
                val cache = p1 as io.sentry.android.replay.ReplayCache
                val file = arg as File
                cache.L.add(io.sentry.android.replay.ReplayFrame(file, input, null))
                ReplayIntegration.k(callback as ReplayIntegration)
                return Unit
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun composable(it: c0.o_2) {
        // Kind 0 expects arg as layout.Padding and callback as a three-argument function. Other types
        // throw ClassCastException.
        val textStyle = ((it as c0.t_2).l(TextStyleLocals.localTextStyles) as TextStyles).buttonStyle
        val content =
            k0.c_2.d(
                1327513942,
                B0.Q_2(
                    arg as layout.Padding,
                    9,
                    callback as Function3<Any?, Any?, Any?, Any?>,
                ),
                it,
            )
        a0.u_2.b(
            input,
            textStyle,
            content,
            it,
            0x180,
        )
    }
}
