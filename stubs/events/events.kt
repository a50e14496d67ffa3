// Stand-in for the media player's event dispatchers and event tasks, written from this project's callers.
package events

/** Sends audio events to [listener] on [handler]. */
class AudioEventDispatcher(@JvmField val handler: Any?, @JvmField val listener: Any?)

/** Kind 4 tells the holder's DRM listener that a session was acquired in the given state. */
class StateTask(@JvmField val first: Any?, @JvmField val second: Any?, @JvmField val third: Any?, @JvmField val kind: Int) : Runnable {
    override fun run() {
        val pair = second as android.util.Pair<*, *>
        val listener = ((first as app.device.ChannelHandler).delegate as ListenerHolder).listener as drm.DrmEventListener
        listener.onSessionAcquired(pair.first as Int, pair.second as source.PeriodId?, third as Int)
    }
}

/** Events for [listener] are posted on [handler]. */
class ListenerHolder(@JvmField val handler: Any?, @JvmField val listener: Any?)
