// Stand-in for the media player's audio renderer and its events, written from this project's callers.
package audio

import events.AudioEventDispatcher

/** An audio event, delivered to the dispatcher's listener. */
fun interface AudioEvent {
    fun deliver(listener: Any?)
}

class AudioRenderer(@JvmField val eventDispatcher: AudioEventDispatcher)

/** Kind 1 delivers [event] to the dispatcher's listener. */
class DispatchTask(@JvmField val dispatcher: AudioEventDispatcher, @JvmField val event: AudioEvent, @JvmField val kind: Int) : Runnable {
    override fun run() = event.deliver(dispatcher.listener)
}
