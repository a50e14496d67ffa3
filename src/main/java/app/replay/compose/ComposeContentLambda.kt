/*
 * Packs several unrelated two-argument callbacks into one class: the kind field picks the
 * behaviour, and first, second and third hold the values each behaviour uses. Kinds 0, 3, 4 and 5
 * are composable bodies that take a Composer and a changed-flags int. Each either emits its
 * content or skips to the group end. Kind 1 passes a drag position through ScrollingLogic and adds
 * up what the scroll consumed. Kind 2 works out staggered-grid column widths and offsets from the
 * constraints. Any other kind writes a bitmap as a JPEG frame into a ReplayCache and then calls
 * into ReplayIntegration.
 */
package app.replay.compose

import android.graphics.Bitmap

import androidx.compose.ui.platform.AndroidComposeView

import draw.DrawContentLambda

import foundation.ComposableBlockLambda
import foundation.ScrollState

import gestures.ScrollLogicHolder
import gestures.ScrollingLogic

import io.sentry.android.replay.ReplayIntegration
import io.sentry.android.replay.ReplayCache
import io.sentry.android.replay.ReplayFrame

import java.io.File
import java.io.FileOutputStream

import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref

import lambdas.ComposableLambdas

import layout.Arrangements
import layout.BoxLayout
import layout.ColumnLayout
import layout.ColumnScopeImpl
import layout.HorizontalArrangement
import layout.Padding

import material.MenuSpacing

import node.NodeSetters

import outline.ComposeOutlines

import platform.AndroidLocals
import platform.CompositionOwnerInfo

import runtime.Applier
import runtime.Composables
import runtime.Composer
import runtime.ComposerImpl
import runtime.State

import scrolling.ScrollModifiers

import staggered.GridCells
import staggered.GridSlots

import ui.Alignments
import ui.ComposedModifiers
import ui.Modifier
import ui.ModifierRoot

import unit.Constraints
import unit.Density
import unit.LayoutDirection

/**
 * What first, second and third hold depends on kind, and each branch of invoke casts them to its
 * own types. If the captured values do not match the kind, the call fails with a
 * ClassCastException when it runs.
 */
class ComposeContentLambda(
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val third: Any?,
    @JvmField val kind: Int,
) : Lambda<Any>(2), (Any?, Any?) -> Any {

    /**
     * Builds the kind 4 callback. Note the order: the scroll state goes into first and the
     * modifier into second. Content is a three-argument lambda, called later with the column
     * scope, the composer and 6.
     */
    constructor(
        modifier: Modifier,
        state: ScrollState,
        content: (Any?, Any?, Any?) -> Any?,
    ) : this(
        first = state,
        second = modifier,
        third = content,
        kind = 4,
    )

    override fun invoke(
        p1: Any?,
        p2: Any?,
    ): Any {
        // Every branch returns Unit except kind 2, which returns GridSlots.
        return when (kind) {
            0 -> {
                val composer = p1 as Composer
                val changed = (p2 as Number).toInt()
                // The body is skipped only when the low two bits of changed equal 2 and the
                // composer is skipping. For example, changed = 6 gives 6 and 3 = 2, so a skipping
                // composer jumps to the group end.
                if (changed and 3 != 2 || !(composer as ComposerImpl).isSkipping()) {
                    val content = first as ContentState
                    // Wraps third together with the content state in a ComposableBlockLambda and
                    // passes it through ComposableLambdas.remember. It then calls stateContent
                    // with 384 as the flags and 0 as the defaults.
                    ContentComposables.stateContent(
                        content,
                        second as Modifier,
                        ComposableLambdas.remember(
                            1156688164,
                            ComposableBlockLambda(third as (Any?) -> Any?, 1, content),
                            composer,
                        ),
                        composer,
                        384,
                        0,
                    )
                } else {
                    (composer as ComposerImpl).skipToGroupEnd()
                }

                Unit
            }

            1 -> {
                // The FloatRef in first holds the position already sent on, so delta is the change
                // since the last call. For example, element 10 and dx 25 give a delta of 15.
                val dx = (p1 as Number).toFloat()
                (p2 as Number).toFloat()
                val state = first as Ref.FloatRef
                val delta = dx - state.element
                val logic = second as ScrollingLogic
                // The delta is reversed and turned into an offset, then scrolled through the
                // holder's logic and nested scope. The consumed result is turned back into a float
                // and reversed again, so it has the same sign as delta.
                val offset = logic.toOffset(logic.reverse(delta))
                val nodeLogic = (third as ScrollLogicHolder).logic
                val consumed = logic.reverse(
                    logic.toFloat(
                        ScrollingLogic.performScroll(nodeLogic, nodeLogic.nestedScope, offset, 1),
                    ),
                )

                // Only the consumed amount is added, so any part the scroll did not consume is
                // carried into the next delta. For example, with element 10, dx 25 and 12
                // consumed, element becomes 22, and a repeat of dx 25 then gives a delta of 3.
                state.element += consumed
                Unit
            }

            2 -> {
                val density = p1 as Density
                val constraints = (p2 as Constraints).value
                // The column arithmetic needs a finite width, so an unbounded max width makes
                // require throw IllegalArgumentException with this message.
                require(Constraints.maxWidth(constraints) != Int.MAX_VALUE) {
                    "LazyVerticalStaggeredGrid's width should be bound by parent."
                }

                // Adds the two values read from the Padding in first for left-to-right.
                // contentWidth is then the max width minus that sum, rounded to pixels.
                val horizontalPadding =
                    androidx.compose.foundation.layout.a_2.f(first as Padding, LayoutDirection.Ltr) +
                        androidx.compose.foundation.layout.a_2.e(first as Padding, LayoutDirection.Ltr)
                val contentWidth =
                    Constraints.maxWidth(constraints) -
                        density.roundToPx(horizontalPadding)
                // The GridCells passed in second gives the column count.
                val columnCount = (second as GridCells).count
                val spacing = density.roundToPx(
                    (third as HorizontalArrangement).spacing(),
                )
                // Gaps sit only between columns. For example 300 px of content in three columns
                // with 8 px spacing leaves 300 - 2 * 8 = 284 px for the columns.
                val availableWidth = contentWidth -
                    (columnCount - 1) *
                    spacing
                // Splits the free width evenly, giving the remainder to the leading columns.
                val columnWidths = (second as GridCells).let {
                    // columnCount must not be zero, because the division would throw
                    // ArithmeticException. Example: 284 px in 3 columns gives a base of 94 and a
                    // remainder of 2, so the widths are 95, 95 and 94.
                    val baseWidth = availableWidth / columnCount
                    val remainder =
                        availableWidth % columnCount
                    IntArray(columnCount) { slot ->
                        if (baseWidth < 0) {
                            // If padding and spacing leave a negative width, every column gets 0
                            // instead of a negative size.
                            0
                        } else {
                            baseWidth + if (slot < remainder) 1 else 0
                        }
                    }
                }
                // The arrangement in third writes each column's position within contentWidth into
                // columns, using the widths just computed.
                val columns = IntArray(columnCount)
                    (third as HorizontalArrangement).arrange(
                        density,
                        contentWidth,
                        columnWidths,
                        LayoutDirection.Ltr,
                        columns,
                    )

                // Pairs the positions with the widths, in that order.
                GridSlots(columns, columnWidths)
            }

            3 -> {
                val composer = p1 as Composer
                val changed = (p2 as Number).toInt()
                // Uses the same skip check as kind 0. Otherwise it hands the view in first and the
                // owner info in second to the composable in third, with 0 as the flags.
                if (changed and 3 != 2 || !(composer as ComposerImpl).isSkipping()) {
                    AndroidLocals.provide(
                        first as AndroidComposeView,
                        second as CompositionOwnerInfo,
                        third as (Any?, Any?) -> Any?,
                        composer,
                        0,
                    )
                } else {
                    (composer as ComposerImpl).skipToGroupEnd()
                }

                Unit
            }

            4 -> {
                val composer = p1 as Composer
                if ((p2 as Number).toInt() and 3 != 2 || !(composer as ComposerImpl).isSkipping()) {
                    // Adds MenuSpacing.verticalPadding to the modifier in second and passes it
                    // through a further modifier step. It then adds vertical scrolling tied to the
                    // ScrollState in first.
                    val verticalPadding = MenuSpacing.verticalPadding
                    val modifier = ScrollModifiers.verticalScroll(
                        androidx.compose.foundation.layout.a_2.p(
                            androidx.compose.foundation.layout.a_2.l(second as Modifier, 0.0f, verticalPadding, 1),
                        ),
                        first as ScrollState,
                        false,
                        14,
                    )
                    val policy = ColumnLayout.measurePolicy(Arrangements.top, Alignments.start, composer, 0)

                    // Emits the column layout node and its content.
                    val impl = composer as ComposerImpl
                    // The key hash and local map are read before the node group starts, and are
                    // written onto the node below.
                    val keyHash = impl.compoundKeyHash
                    val localMap = impl.currentLocalMap()
                    val materialized = ComposedModifiers.materialize(composer, modifier)
                    val factory = NodeSetters.factory
                    // Emitting a node needs an Applier; if there is none, invalidApplier is called
                    // before any node work.
                    if (impl.applier !is Applier<*>) {
                        Composables.invalidApplier()
                    }
                    impl.startReusableNode()
                    // A new node is created only while inserting. On recomposition the existing
                    // node is reused, and the setters below update it.
                    if (impl.inserting) {
                        impl.createNode(factory)
                    } else {
                        impl.useNode()
                    }
                    Composables.updateNode(NodeSetters.setMeasurePolicy, composer, policy)
                    Composables.updateNode(NodeSetters.setLocalMap, composer, localMap)
                    val setKeyHash = NodeSetters.setKeyHash
                    // The key hash is written only when inserting or when the remembered value
                    // differs, so an unchanged node skips the write.
                    if (impl.inserting || impl.rememberedValue() != keyHash) {
                        ComposeOutlines.applyKeyHash(keyHash, impl, keyHash, setKeyHash)
                    }
                    // The modifier is set last. The content then runs inside the node with the
                    // column scope and 6, and end(true) closes the group that startReusableNode
                    // opened.
                    Composables.updateNode(NodeSetters.setModifier, composer, materialized)
                    (third as (Any?, Any?, Any?) -> Any?).invoke(ColumnScopeImpl.instance, composer, 6)
                    impl.end(true)
                } else {
                    (composer as ComposerImpl).skipToGroupEnd()
                }

                Unit
            }

            5 -> {
                val composer = p1 as Composer
                if ((p2 as Number).toInt() and 3 != 2 || !(composer as ComposerImpl).isSkipping()) {
                    // Tags the root modifier with "Container" and adds a draw step built from a
                    // reference to the State's value in first and the Padding in second.
                    val container = androidx.compose.ui.layout.a_2.c(ModifierRoot.instance, "Container")
                    val valueRef = (first as State<*>)::value
                    val modifier = androidx.compose.ui.draw.a_2.c(
                        container,
                        DrawContentLambda(valueRef, 11, second as Padding),
                    )
                    val policy = BoxLayout.measurePolicy(Alignments.topStart, true)

                    // Emits the box layout node and its content.
                    val impl = composer as ComposerImpl
                    // Follows the same node-emitting steps as kind 4, but with the top-start box
                    // policy. The content in third is called with only the composer and 0.
                    val keyHash = impl.compoundKeyHash
                    val localMap = impl.currentLocalMap()
                    val materialized = ComposedModifiers.materialize(composer, modifier)
                    val factory = NodeSetters.factory
                    if (impl.applier !is Applier<*>) {
                        Composables.invalidApplier()
                    }
                    impl.startReusableNode()
                    if (impl.inserting) {
                        impl.createNode(factory)
                    } else {
                        impl.useNode()
                    }
                    Composables.updateNode(NodeSetters.setMeasurePolicy, composer, policy)
                    Composables.updateNode(NodeSetters.setLocalMap, composer, localMap)
                    val setKeyHash = NodeSetters.setKeyHash
                    if (impl.inserting || impl.rememberedValue() != keyHash) {
                        ComposeOutlines.applyKeyHash(keyHash, impl, keyHash, setKeyHash)
                    }
                    Composables.updateNode(NodeSetters.setModifier, composer, materialized)
                    (third as (Any?, Any?) -> Any?).invoke(composer, 0)
                    impl.end(true)
                } else {
                    (composer as ComposerImpl).skipToGroupEnd()
                }

                Unit
            }

            else -> {
                val replay = p1 as ReplayCache
                // The recording time in milliseconds names the frame file: 1500 becomes 1500.jpg.
                val recordingTimeMs = (p2 as Number).toLong()

                val screen =
                    (second as Ref.ObjectRef<String>).element
                val bitmap = first as Bitmap
                    // A frame is written only when the cache's directory value is non-null and the
                    // bitmap has not been recycled. Otherwise nothing is stored, but the
                    // ReplayIntegration call below still runs.
                    if (replay.f() != null &&
                        !bitmap.isRecycled
                    ) {
                        // mkdirs makes sure the directory exists before the file is created there.
                        replay.f()?.mkdirs()
                        val screenshot =
                            File(
                                replay.f(),
                                "$recordingTimeMs.jpg",
                            )
                        // If the file already exists, the stream opened next truncates it and
                        // overwrites its contents.
                        screenshot.createNewFile()

                        // use closes the stream even if compress throws. 80 is the JPEG quality on
                        // a scale of 0 to 100.
                        FileOutputStream(screenshot).use { output ->
                            bitmap.compress(
                                Bitmap.CompressFormat.JPEG,
                                80,
                                output,
                            )
                            output.flush()
                        }

                        // The frame is added to the cache's list only after the file is written,
                        // pairing the file with its timestamp and screen name.
                        replay.L.add(
                            ReplayFrame(
                                screenshot,
                                recordingTimeMs,
                                screen,
                            ),
                        )
                    }

                // This runs whether or not a frame was stored.
                ReplayIntegration.k(third as ReplayIntegration)

                Unit
            }
        }
    }
}
