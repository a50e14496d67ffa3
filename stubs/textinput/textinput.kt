// Stand-in for the text input service's request queue and session, written from this project's callers.
package textinput

import collection.ObjectVector

enum class InputRequestType { RestartWithFocus, Restart, ShowKeyboard, HideKeyboard }

/** An input session: the view, its lazily fetched input method service, and the holder of the editor delegate. */
class InputSession(@JvmField val view: Any?, @JvmField val inputMethodLazy: Any?, @JvmField val inputHolder: Any?)

class InputSessionController(@JvmField val connection: InputSession) {
    @JvmField var pendingRequest: Any? = null
    @JvmField val queue = ObjectVector<InputRequestType>(arrayOfNulls(16))
}
