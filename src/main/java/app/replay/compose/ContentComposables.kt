package app.replay.compose

import runtime.Composer
import runtime.ComposerImpl
import text.TextValue
import ui.Modifier

/** Composable stand-ins: each call is recorded, with its arguments, in the composer's calls. */
object ContentComposables {
    /** Shows [state] inside [modifier] by composing [content]. */
    @JvmStatic
    fun stateContent(state: ContentState, modifier: Modifier, content: Function2<Any?, Any?, Any?>, composer: Composer, changed: Int, defaults: Int) {
        (composer as ComposerImpl).calls.add(listOf("stateContent", state, modifier, content, changed, defaults))
        // Recorded before content runs, so nested calls are listed after this one. Content gets
        // changed flags 0.
        content(composer, 0)
    }

    /** A text field showing [value] whose edits go to [onValueChange] and whose submit runs [onSubmit]. */
    @JvmStatic
    fun textField(value: TextValue, onSubmit: () -> Any?, modifier: Modifier, state: ContentState, onValueChange: (Any?) -> Any?, composer: Composer, changed: Int, defaults: Int) {
        (composer as ComposerImpl).calls.add(listOf("textField", value, onSubmit, modifier, state, onValueChange, changed, defaults))
    }
}
