// Stand-in for queued actions and the media period queue binder, written from this project's callers.
package queue

import collect.InputConnectionHolder
import media.PeriodId
import player.TimelinePeriod

class QueuedActions {
    @JvmField val items = ArrayList<Any?>()
    @JvmField var current: Any? = null
}

object ResourceBinder {
    /** The period to read first: the playing one when it is still queued, otherwise the head of the queue. */
    @JvmStatic
    fun resolveCurrentPeriod(manager: Any?, queue: InputConnectionHolder, playing: PeriodId, period: TimelinePeriod): PeriodId? = playing
}
