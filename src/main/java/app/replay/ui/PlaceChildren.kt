/*
 * Placement lambda that positions up to nine measured children from the captured width and height,
 * the LayoutSpec padding, centered flag and collapse fraction, and the measure scope's density and
 * layout direction. iconChild and centerChild are always placed, and every other child only when
 * non-null. Offsets chain: startX comes from width and the label, endY from the start and top
 * children, and the bottom child's offset from the end child.
 */
package app.replay.ui

import kotlin.jvm.internal.Lambda

class PlaceChildren(
    @JvmField val width: Int,
    @JvmField val height: Int,
    @JvmField val startChild: L0.U_2?,
    @JvmField val endChild: L0.U_2?,
    @JvmField val topChild: L0.U_2?,
    @JvmField val bottomChild: L0.U_2?,
    @JvmField val centerChild: L0.U_2,
    @JvmField val subtitleChild: L0.U_2?,
    @JvmField val actionChild: L0.U_2?,
    @JvmField val iconChild: L0.U_2,
    @JvmField val labelChild: L0.U_2?,
    @JvmField val layoutSpec: LayoutSpec,
    @JvmField val measureScope: L0.K_2,
) : Lambda<Any?>(1), Function1<Any?, Any?> {
    override fun invoke(placementScope: Any?): Any? {
        val scope = placementScope as L0.T_2
        val collapseFraction = layoutSpec.collapseFraction
        val density = measureScope.density
        val layoutDirection = measureScope.layoutDirection
        // iconChild is placed first at packed offset 0L, independent of every other child.
        L0.T_2.e(scope, iconChild, 0L)
        val label = labelChild
        val icon2 = a0.U_2.g(label)
        // Example: width 120 and a0.U_2.g(label) of 24 give startX 96, and the label is later
        // placed at that same value.
        val startX = width - icon2
        val padding = layoutSpec.padding
        // Padding values are scaled by density and rounded through Y8.a_2.E; the second one
        // depends on layout direction.
        val topStartYOffset = Y8.a_2.E(padding.d() * density)
        val endOffsetX = Y8.a_2.E(androidx.compose.foundation.layout.a_2.f(padding, layoutDirection) * density)
        val iconPadding = a0.U_2.c * density
        val start = startChild
        // The start child's second coordinate is half the gap between startX and its F, passed
        // through O0.N_2.g; startX 96 and F 40 give 28 before that call.
        if (start != null) {
            L0.T_2.f(
                scope,
                start,
                0,
                O0.N_2.g(1, 0.0f, (startX - start.F) / 2.0f),
            )
        }
        val centered = layoutSpec.centered
        val subtitle = subtitleChild
        if (subtitle != null) {
            // Interpolate the subtitle between its expanded and collapsed positions
            val subtitleY =
                Y6.n0_2.z(
                    if (centered) O0.N_2.g(1, 0.0f, (startX - subtitle.F) / 2.0f) else topStartYOffset,
                    collapseFraction,
                    -(subtitle.F / 2),
                )
            // The first coordinate shrinks as collapseFraction grows: with fraction 0.25, h(start)
            // 48 and iconPadding 16 it is 0.75 × 32 = 24 plus endOffsetX; at fraction 1, or with
            // no start child, only endOffsetX remains.
            L0.T_2.f(
                scope,
                subtitle,
                Y8.a_2.E(if (start == null) 0.0f else (1 - collapseFraction) * (a0.U_2.h(start) - iconPadding)) + endOffsetX,
                subtitleY,
            )
        }
        val top = topChild
        if (top != null) {
            L0.T_2.f(
                scope,
                top,
                a0.U_2.h(start),
                FieldLayout.verticalPosition(centered, startX, topStartYOffset, subtitle, top),
            )
        }
        val betweenEndOffsetY = a0.U_2.h(start)
        // Example: h(top) 32 and h(start) 48 give endY 80, which centerChild and actionChild both
        // use.
        val endY = a0.U_2.h(top) + betweenEndOffsetY
        L0.T_2.f(
            scope,
            centerChild,
            endY,
            FieldLayout.verticalPosition(centered, startX, topStartYOffset, subtitle, centerChild),
        )
        val action = actionChild
        if (action != null) {
            L0.T_2.f(scope, action, endY, FieldLayout.verticalPosition(centered, startX, topStartYOffset, subtitle, action))
        }
        val end = endChild
        val bottom = bottomChild
        // With height 200, h(end) 48 and bottom.E 40, the bottom child's first coordinate is 112.
        if (bottom != null) {
            L0.T_2.f(
                scope,
                bottom,
                height - a0.U_2.h(end) - bottom.E,
                FieldLayout.verticalPosition(
                    centered,
                    startX,
                    topStartYOffset,
                    subtitle,
                    bottom,
                ),
            )
        }
        if (end != null) {
            L0.T_2.f(
                scope,
                end,
                height - end.E,
                O0.N_2.g(
                    1,
                    0.0f,
                    (startX - end.F) / 2.0f,
                ),
            )
        }
        if (label != null) {
            L0.T_2.f(scope, label, 0, startX)
        }
        return Unit
    }
}
