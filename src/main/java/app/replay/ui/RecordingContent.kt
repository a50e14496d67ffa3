/*
 * Two-argument lambda that forwards every captured field, in order, to recorder.decorate with the
 * composer cast to c0.o_2, and returns Unit whatever decorate produces.
 */
package app.replay.ui

import kotlin.jvm.internal.Lambda

class RecordingContent(
    @JvmField val recorder: DecoratedField,
    @JvmField val tag: String?,
    @JvmField val contentSlot: Function2<Any?, Any?, Any?>,
    @JvmField val enabled: Boolean,
    @JvmField val visible: Boolean,
    @JvmField val shape: c1.J_2,
    @JvmField val borderStroke: I.j_2?,
    @JvmField val clipToBounds: Boolean,
    @JvmField val leadingIcon: Function2<Any?, Any?, Any?>,
    @JvmField val trailingIcon: Function2<Any?, Any?, Any?>,
    @JvmField val title: Function2<Any?, Any?, Any?>,
    @JvmField val subtitle: Function2<Any?, Any?, Any?>,
    @JvmField val actions: Function2<Any?, Any?, Any?>,
    @JvmField val bodySlot: Function2<Any?, Any?, Any?>,
    @JvmField val background: Function2<Any?, Any?, Any?>?,
    @JvmField val textStyle: v0.d0_2?,
    @JvmField val colors: FieldColors,
    @JvmField val measurePolicy: layout.Padding,
    @JvmField val onClick: Function2<Any?, Any?, Any?>,
    @JvmField val widthDp: Int,
    @JvmField val heightDp: Int,
    @JvmField val changedFlags: Int,
) : Lambda<Any?>(2), Function2<Any?, Any?, Any?> {
    override fun invoke(
        composer: Any?,
        changed: Any?,
    ): Any? {
        // Only widthDp has its lowest bit forced by or 1 before c0.e_2.a0; heightDp goes through
        // unchanged. So widthDp 4 reaches a0 as 5, while heightDp 4 reaches it as 4.
        val minWidth = c0.e_2.a0(widthDp or 1)
        val minHeight = c0.e_2.a0(heightDp)
        // Arguments are passed by position, so the field order must match decorate's parameters.
        // changedFlags is passed last and unchanged, and a composer of any other type throws
        // ClassCastException here.
        recorder.decorate(
            tag,
            contentSlot,
            enabled,
            visible,
            shape,
            borderStroke,
            clipToBounds,
            leadingIcon,
            trailingIcon,
            title,
            subtitle,
            actions,
            bodySlot,
            background,
            textStyle,
            colors,
            measurePolicy,
            onClick,
            composer as c0.o_2,
            minWidth,
            minHeight,
            changedFlags,
        )
        return Unit
    }
}
