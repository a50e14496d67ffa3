/*
 * Stores the arguments of one composable call so that the call can be made later as a two-argument
 * callback taking a Composer and a changed int. The constructor that is used sets kind. The
 * TextValue form sets kind 0 and forwards to ContentComposables.textField; the other form sets
 * kind 1 and forwards to an interop view composable. Both pass the stored fields back in, along
 * with the stored defaults.
 */
package app.replay.compose

import kotlin.jvm.internal.Lambda

import runtime.Composables
import runtime.Composer

import text.TextValue

import ui.Modifier

/**
 * Both kinds share these fields but keep different things in them. In kind 0, view is the
 * TextValue and onReset is the ContentState; in kind 1, both are single-argument lambdas.
 */
class InteropViewContent : Lambda<Any>, (Any?, Any?) -> Any {
    @JvmField val kind: Int
    @JvmField val updater: (Any?) -> Any?
    @JvmField val modifier: Modifier
    @JvmField val view: Any?
    @JvmField val content: Function<*>
    @JvmField val onReset: Any?
    @JvmField val changed: Int
    @JvmField val defaults: Int

    constructor(
        updater: (Any?) -> Any?,
        modifier: Modifier,
        view: (Any?) -> Any?,
        content: (Any?) -> Any?,
        onReset: (Any?) -> Any?,
        changed: Int,
        defaults: Int,
    ) : super(2) {
        kind = 1
        this.updater = updater
        this.modifier = modifier
        this.view = view
        this.content = content
        this.onReset = onReset
        this.changed = changed
        this.defaults = defaults
    }

    constructor(
        view: TextValue,
        content: () -> Any?,
        modifier: Modifier,
        onReset: ContentState,
        updater: (Any?) -> Any?,
        changed: Int,
        defaults: Int,
    ) : super(2) {
        kind = 0
        this.view = view
        this.content = content
        this.modifier = modifier
        this.onReset = onReset
        this.updater = updater
        this.changed = changed
        this.defaults = defaults
    }

    override fun invoke(
        p1: Any?,
        p2: Any?,
    ): Any {
        when (kind) {
            0 -> {
                val composer = p1 as Composer
                (p2 as Number).toInt()

                // The stored changed value reaches the call, not the int given to invoke. Its
                // lowest bit is set by or 1 first, so 4 becomes 5 before updateChangedFlags.
                ContentComposables.textField(
                    view as TextValue,
                    content as () -> Any?,
                    modifier,
                    onReset as ContentState,
                    updater,
                    composer,
                    Composables.updateChangedFlags(changed or 1),
                    defaults,
                )
            }

            else -> {
                val composer = p1 as Composer
                (p2 as Number).toInt()

                androidx.compose.ui.viewinterop.a_2.a(
                    updater,
                    modifier,
                    view as (Any?) -> Any?,
                    content as (Any?) -> Any?,
                    onReset as (Any?) -> Any?,
                    composer,
                    Composables.updateChangedFlags(changed or 1),
                    defaults,
                )
            }
        }

        // Both kinds return Unit.
        return Unit
    }
}
