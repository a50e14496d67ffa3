/*
 * Invokes UI builder classes directly with a t_2 instance and checks what they produce or record:
 * the border element chosen from focus, enabled and error flags, which button a dispatch lambda
 * calls, child placement offsets, arguments forwarded into a DecoratedField, and the ReplayLambda
 * variants picked by their leading integer. Buttons.calls is one shared list, so the tests that
 * read it clear it first. The last test hands a frame to a ReplayCache through a ReplayLambda and
 * checks that the ReplayIntegration counted it.
 */
package app.replay.ui

import L0.T_2
import L0.U_2
import c0.t_2
import io.sentry.SentryOptions
import io.sentry.android.replay.ReplayCache
import io.sentry.android.replay.ReplayIntegration
import io.sentry.protocol.SentryId
import java.io.File
import org.junit.Assert.*
import org.junit.Test
import unit.LayoutDirection

class ReplayUiTest {
    /**
     * Four distinct values, so an assertion shows which slot was chosen: focused and enabled gives
     * 1, while unfocused with an error gives 4.
     */
    private val colors = FieldColors(1, 2, 3, 4)
    private val none: Function2<Any?, Any?, Any?> = { _, _ -> null }

    /**
     * Returns the element's name, its outer modifier, the border width and the border color, in
     * the order the assertions compare them. A test passes its own c when it also inspects that
     * instance's groups.
     */
    private fun border(focused: Boolean, enabled: Boolean, error: Boolean, c: t_2 = t_2()): List<Any?> {
        val m = BorderModifier(I.j_2().also { it.focused = focused }, enabled, error, colors, 2f, 1f).invoke(null, c, 0) as o0.ModifierElement
        val b = (m.value as G.D0_2).border
        return listOf(m.name, m.outer, b.width, b.color)
    }

    @Test
    fun ui1_borderFromFocusStateAndGroupClosed() {
        val c = t_2()
        // Focused gives width 2f, the first width argument, and color 1, the first color.
        assertEquals(listOf("drawWithContent", o0.n_2.E, 2f, 1L), border(true, true, false, c))
        // Exactly one group with this key was started and then ended with false, which leaves the
        // depth back at 0.
        assertEquals(listOf(listOf(-891038934), listOf(false), 0), listOf(c.groups, c.ended, c.depth))
        // Unfocused with an error gives the second width, 1f, and the fourth color, 4.
        assertEquals(listOf(1f, 4L), border(false, true, true).drop(2))
    }

    @Test
    fun ui2_dispatchPicksButtonWithFlagsForcedOdd() {
        val c = t_2()
        val content: Function3<Any?, Any?, Any?, Any?> = { _, _, _ -> null }
        val bc = ButtonColors(5, 6)
        Buttons.calls.clear()
        // Keys 0, 1 and 7 select filled, outlined and text, in that order.
        for (k in listOf(0, 1, 7)) DispatchLambda({ null }, null, true, null, bc, null, null, null, null, content, 6, 9, k).invoke(c, null)
        assertEquals(listOf("filled", "outlined", "text"), Buttons.calls.map { it[0] })
        // At positions 12 and 13 every call sees 7 and 9. The flags value 6 arrives with its low
        // bit set (6 or 1 = 7), while 9 passes through unchanged.
        Buttons.calls.forEach { assertEquals(listOf(true, bc, content, c, 7, 9), it.slice(listOf(3, 5, 10, 11, 12, 13))) }
    }

    @Test
    fun ui3_placesChildrenAtCommentedPositions() {
        // Sizes are given as (width, height). Children 4 and 7 are always passed; the others only
        // when all is true.
        val k = listOf(48 to 40, 16 to 20, 30 to 10, 20 to 12, 50 to 24, 10 to 8, 12 to 6, 5 to 5, 60 to 40).map { U_2(it.first, it.second) }
        fun place(fraction: Float, centered: Boolean, all: Boolean = true): List<Pair<Int, Int>?> {
            val scope = T_2()
            val o = k.map { it.takeIf { all } }
            PlaceChildren(200, 56, o[0], o[1], o[2], o[3], k[4], o[5], o[6], k[7], o[8],
                LayoutSpec(fraction, layout.Padding(0f, 6f, 0f), centered), L0.K_2(1f, LayoutDirection.Ltr)).invoke(scope)
            val at = scope.placements.associate { it.first to (it.second to it.third) }
            return k.map { at[it] }
        }
        assertEquals(listOf(0 to 60, 40 to 70, 48 to 6, 20 to 6, 78 to 6, 32 to 6, 78 to 6, 0 to 0, 0 to 160), place(0f, false))
        // Child 5 moves linearly with the fraction: it sits at (32, 6) at 0, at (16, 1) at 0.5 and
        // at (0, -4) at 1.
        assertEquals(listOf(16 to 1, 0 to -4), listOf(place(0.5f, false)[5], place(1f, false)[5]))
        assertEquals(listOf(48 to 75, 78 to 68, 32 to 76), place(0f, true).slice(listOf(2, 4, 5)))
        // Without the optional children, child 4 moves from x 78 to x 0, while child 7 stays at
        // the origin.
        assertEquals(listOf(null, null, null, null, 0 to 6, null, null, 0 to 0, null), place(0f, false, all = false))
    }

    @Test
    fun ui4_recordingRunsStoredDecorateOnGivenComposer() {
        val field = DecoratedField()
        val c = t_2()
        var inner: Any? = null
        val shape = object : c1.J_2 {}
        val padding = layout.Padding(1f, 2f, 3f)
        RecordingContent(field, "v", { comp, _ -> inner = comp }, true, false, shape, null, true, none, none, none, none, none, none, null, null,
            colors, padding, none, 6, 6, 3).invoke(c, 99)
        // Here too the flags value 6 arrives as 7, and the 6 and 3 that follow it pass through
        // unchanged.
        assertEquals(listOf("v", true, false, shape, true, colors, padding, none, 7, 6, 3), field.calls.single().slice(listOf(0, 2, 3, 4, 6) + (15..20)))
        // The inner lambda received the same c that invoke was given.
        assertSame(c, inner)
    }

    @Test
    fun ui5_contentActionColoredAndSkipping() {
        val c = t_2()
        val style = W0.I_2()
        // The style is registered before the variant-0 lambda runs, so it can be read back
        // afterwards.
        c.locals[TextStyleLocals.localTextStyles] = TextStyles(style)
        var scope: Any? = null
        ReplayLambda(0, 0xF0L, layout.Padding(1f, 2f, 3f), { s: Any?, _: Any?, _: Any? -> scope = s }).invoke(c, 0)
        assertEquals(listOf(0xF0L, style, true), listOf(a0.u_2.color, a0.u_2.style, scope is B0.Q_2))

        Buttons.calls.clear()
        val state = ActionState()
        val undo = ReplayLambda(1, 7L, state, "Undo")
        undo.invoke(c, 0)
        // c.slot is rewound to 0 between invocations. With the same ActionState the click lambda
        // comes back as the identical object, while a fresh ActionState yields a new one.
        c.slot = 0
        undo.invoke(c, 1)
        c.slot = 0
        ReplayLambda(1, 7L, ActionState(), "Undo").invoke(c, 0)
        val clicks = Buttons.calls.map { it[1] as W8.a_2 }
        assertEquals(listOf(true, false), listOf(clicks[0] === clicks[1], clicks[0] === clicks[2]))
        clicks[1].invoke()
        // Calling the click lambda records one action on the state it was built with.
        assertEquals(1, state.actions)
        val b = Buttons.calls[0]
        // The recorded button is of kind text, gets false at position 3, has content color 7 and
        // carries the label Undo.
        assertEquals(listOf("text", false, 7L, "Undo", 805306368, 494), listOf(b[0], b[3], (b[5] as ButtonColors).contentColor, ((b[10] as k0.c_2).block as J.D0_2).text, b[12], b[13]))

        ReplayLambda(2, 9L, style, { comp: Any?, _: Any? -> scope = comp }).invoke(c, 6)
        assertEquals(listOf(9L, c), listOf(a0.u_2.color, scope))

        // With skipping on, the three flag-2 invocations are all skipped (skipped = 3). The flag-3
        // invocation still builds a button, which raises the call count from 3 to 4.
        c.skipping = true
        for (k in 0..2) ReplayLambda(k, 1L, null, null).invoke(c, 2)
        ReplayLambda(1, 1L, ActionState(), "Go").invoke(c, 3)
        assertEquals(listOf(3, 4), listOf(c.skipped, Buttons.calls.size))
    }

    @Test
    fun ui6_frameAddedThenIntegrationHandedOn() {
        val options = SentryOptions()
        val cache = ReplayCache(options, SentryId("ab".repeat(16)), null)
        val integration = ReplayIntegration(options, null)
        val file = File("1234.jpg")
        ReplayLambda(file, 1234L, integration).invoke(cache, null)
        // Exactly one frame is stored, holding the given file and timestamp and no screen name.
        assertEquals(listOf(file, 1234L, null), cache.frames.single().let { listOf(it.screenshot, it.timestamp, it.screen) })
        assertEquals(1, integration.framesRecorded)
    }
}
