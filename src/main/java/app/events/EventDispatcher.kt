package app.events

import app.tracking.TrackEvent

/** Hands tracked events and values on; keeps what it got. */
open class EventDispatcher {
    /**
     * Both lists keep arrival order and are plain ArrayLists without locking.
     */
    @JvmField val tracked = ArrayList<TrackEvent>()
    @JvmField val values = ArrayList<Any?>()

    open fun onTrack(event: TrackEvent) {
        tracked.add(event)
    }

    open fun onValue(value: Any?) {
        values.add(value)
    }
}
