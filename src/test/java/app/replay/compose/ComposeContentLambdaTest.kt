/*
 * Drives ComposeContentLambda, whose behaviour is chosen by its constructor arguments, and checks
 * the calls, nodes and trail left on a recording ComposerImpl. The composable variants are invoked
 * with a composer and changed flags. The drag, grid-slot and replay-frame variants are invoked
 * with their own argument pairs. InteropViewContent is checked the same way, through the calls it
 * records.
 */
package app.replay.compose

import android.graphics.Bitmap
import androidx.compose.ui.platform.AndroidComposeView
import draw.DrawContentLambda
import foundation.ScrollState
import gestures.ScrollLogicHolder
import gestures.ScrollingLogic
import io.sentry.SentryOptions
import io.sentry.android.replay.ReplayCache
import io.sentry.android.replay.ReplayIntegration
import io.sentry.protocol.SentryId
import java.io.File
import kotlin.jvm.internal.Ref
import layout.ColumnScopeImpl
import layout.HorizontalArrangement
import layout.MeasurePolicy
import layout.Padding
import node.Node
import o0.ModifierElement
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment.getApplication
import platform.CompositionOwnerInfo
import runtime.ComposerImpl
import runtime.State
import staggered.GridCells
import staggered.GridSlots
import text.TextValue
import unit.Constraints
import unit.Density

@RunWith(RobolectricTestRunner::class)
class ComposeContentLambdaTest {
    private val root = o0.n_2.E

    /**
     * Flattens a modifier chain, outermost first, into name and value pairs, ending with the first
     * value that is not a ModifierElement.
     */
    private fun chain(m: Any?): List<Any?> = if (m is ModifierElement) listOf(m.name, m.value) + chain(m.outer) else listOf(m)

    private fun Node.policy() = (props["measurePolicy"] as MeasurePolicy).kind

    @Test
    fun rc1_stateContentLocalsColumnAndBox() {
        val c = ComposerImpl().apply { compoundKeyHash = 42 }
        val state = ContentState("v")
        val seen = ArrayList<Any?>()
        // Kind 0 forwards to stateContent with the lambda the composer holds under that key. The
        // flag numbers are compared as given.
        ComposeContentLambda(state, root, { s: Any? -> seen.add(s) }, 0).invoke(c, 0)
        assertEquals(listOf("stateContent", state, root, c.lambdas[1156688164], 384, 0), c.calls.single())

        val view = AndroidComposeView(getApplication())
        val owner = CompositionOwnerInfo()
        // Kind 3 calls its content with a composer whose locals hold the view and the owner.
        ComposeContentLambda(view, owner, { comp: Any?, _: Any? -> seen.add((comp as ComposerImpl).locals.values.toSet()) }, 3).invoke(c, 1)

        val scroll = ScrollState()
        val column = ComposeContentLambda(root, scroll, { s: Any?, _: Any?, _: Any? -> seen.add(s) })
        column.invoke(c, 0)
        val node = c.nodes.single() as Node
        // The node takes the composer's compoundKeyHash, 42.
        assertEquals(listOf("column", 42), listOf(node.policy(), node.props["keyHash"]))
        // The chain runs vertical scroll outermost, then max width, then padding of 0 and 8,
        // ending at root.
        assertEquals(listOf("verticalScroll", scroll, "widthMax", null, "padding", 0f to 8f, root), chain(node.props["modifier"]))
        // With inserting off, the second run reuses the node (useNode) instead of creating one, as
        // the trail shows.
        c.inserting = false
        column.invoke(c, 0)

        c.inserting = true
        val padding = Padding(1f, 2f, 3f)
        ComposeContentLambda(object : State<Int> { override val value = 5 }, padding, { comp: Any?, _: Any? -> seen.add(comp) }, 5).invoke(c, 0)
        val box = c.nodes.last() as Node
        val draw = chain(box.props["modifier"])
        val d = draw[1] as DrawContentLambda
        // The draw lambda reads 5 from the state and keeps the padding it was given.
        assertEquals(listOf("drawWithContent", d, "layoutId", "Container", root, "box", 5, 11, padding), draw + listOf(box.policy(), d.value(), d.kind, d.padding))
        // ColumnScopeImpl appears twice because the column content ran on both invokes.
        assertEquals(listOf(state, setOf(view, owner), ColumnScopeImpl.instance, ColumnScopeImpl.instance, c), seen)
        val fresh = listOf("startReusableNode", "createNode", "end node")
        assertEquals(fresh + listOf("startReusableNode", "useNode", "end node") + fresh, c.trail)
    }

    @Test
    fun rc1_unchangedSkipsEachKind() {
        val c = ComposerImpl().apply { skipping = true }
        // With skipping on and changed flags 2, each of the four variants only records skip and
        // emits no call or node.
        val all = listOf(0, 3, 5).map { ComposeContentLambda(null, null, null, it) } + ComposeContentLambda(root, ScrollState(), { _, _, _ -> null })
        all.forEach { it.invoke(c, 2) }
        assertEquals(List(4) { "skip" }, c.trail)
        assertEquals(0, c.calls.size + c.nodes.size)
    }

    @Test
    fun rc2_scrollsOnlyUnconsumedPartOfCumulativeDrag() {
        val asked = ArrayList<Float>()
        // The logic records the delta it is asked for, which arrives negated here, and consumes at
        // most 10 per call.
        val logic = ScrollingLogic(false, true) { d -> asked.add(d); d.coerceIn(-10f, 10f) }
        val consumed = Ref.FloatRef()
        val drag = ComposeContentLambda(consumed, logic, ScrollLogicHolder(logic), 1)
        // The first drag asks for −30 and consumes 10. The second passes 30 again, but only the
        // unconsumed 30 − 10 = 20 is asked, for 20 consumed in total.
        drag.invoke(30f, 0f)
        drag.invoke(30f, 0f)
        assertEquals(listOf(-30f, -20f), asked)
        assertEquals(20f, consumed.element, 0f)
    }

    /**
     * Padding is 10 on each side with 8 spacing. For width 320 and 3 columns, 320 − 20 − 16 = 284
     * splits as 95, 95 and 94, at positions 0, 103 and 206.
     */
    private fun slots(maxWidth: Int, columns: Int = 3) = ComposeContentLambda(Padding(10f, 0f, 10f), GridCells(columns), HorizontalArrangement(8f), 2)
        .invoke(Density(1f), Constraints(maxWidth.toLong() shl 32)) as GridSlots

    @Test
    fun rc3_staggeredGridSlots() {
        assertEquals(listOf(95, 95, 94, 0, 103, 206), slots(320).let { it.sizes + it.positions }.toList())
        // At width 30 the space left after padding and spacing is negative, so every column gets
        // 0.
        assertEquals(listOf(0, 0, 0), slots(30).sizes.toList())
        // With two columns, 320 − 20 − 8 = 292 gives 146 each, and the second column starts at 146
        // + 8 = 154.
        assertEquals(listOf(146, 146, 0, 154), slots(320, 2).let { it.sizes + it.positions }.toList())
        // A width of Int.MAX_VALUE counts as unbounded and is rejected.
        val e = assertThrows(IllegalArgumentException::class.java) { slots(Int.MAX_VALUE) }
        assertEquals("LazyVerticalStaggeredGrid's width should be bound by parent.", e.message)
    }

    @Test
    fun rc4_writesJpegFrameThenHandsOn() {
        val options = SentryOptions().apply { cacheDirPath = getApplication().cacheDir.path }
        val id = SentryId("ab".repeat(16))
        val cache = ReplayCache(options, id, null)
        val integration = ReplayIntegration(options, null)
        val screen = Ref.ObjectRef<String>().apply { element = "Home" }
        fun frame(recycled: Boolean, into: ReplayCache, time: Long) = ComposeContentLambda(
            Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).apply { if (recycled) recycle() }, screen, integration, 6).invoke(into, time)
        // The frame is written as <timestamp>.jpg in the cache directory and recorded with the
        // current screen name.
        frame(false, cache, 1700L)
        val file = File(cache.replayCacheDir, "1700.jpg")
        assertEquals(listOf(file, 1700L, "Home"), cache.frames.single().let { listOf(it.screenshot, it.timestamp, it.screen) })
        // The first two bytes are checked against the JPEG start marker, so the file is known to
        // be encoded, not just created.
        assertEquals(listOf(0xFF.toByte(), 0xD8.toByte()), file.readBytes().take(2))
        // A recycled bitmap adds no frame, and a cache with no cache directory writes no file. The
        // integration still counts all three frames.
        frame(true, cache, 1800L)
        frame(false, ReplayCache(SentryOptions(), id, null), 1900L)
        assertEquals(listOf("1700.jpg"), cache.replayCacheDir!!.list()!!.toList())
        assertEquals(listOf(1, 3), listOf(cache.frames.size, integration.framesRecorded))
    }

    @Test
    fun rc5_interopContentRerunsWithFlagsForcedOdd() {
        val c = ComposerImpl()
        val value = TextValue("hi")
        val state = ContentState(1)
        val submit = { null }
        val f = List(3) { i -> { _: Any? -> i } }
        // Changed flags are forced odd, so 6 becomes 7 and 0 becomes 1, while the last argument
        // passes through unchanged.
        InteropViewContent(value, submit, root, state, f[0], 6, 2).invoke(c, 0)
        InteropViewContent(f[0], root, f[1], f[2], f[2], 0, 1).invoke(c, 0)
        assertEquals(listOf("textField", value, submit, root, state, f[0], 7, 2), c.calls[0])
        assertEquals(listOf("AndroidView", f[0], root, f[1], f[2], f[2], 1, 1), c.calls[1])
    }
}
