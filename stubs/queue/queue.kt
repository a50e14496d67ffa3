// Stand-in for queued actions and the media period queue binder, written from this project's callers.
package queue

import media.PeriodId
import player.TimelinePeriod
import session.ResourceSession

class QueuedActions {
    @JvmField val items = ArrayList<Any?>()
    @JvmField var current: Any? = null
}

object ResourceBinder {
    /**
     * Writes the current period of the player ([manager]) into [period], then returns the queued
     * period with its uid; with an empty queue, [playing] if it has that uid; else null.
     */
    @JvmStatic
    fun resolveCurrentPeriod(manager: Any?, queue: List<Any?>, playing: PeriodId?, period: TimelinePeriod): PeriodId? {
        period.uid = (manager as ResourceSession).currentPeriodUid
        return queue.firstOrNull { (it as PeriodId).periodUid == period.uid } as PeriodId?
            ?: playing?.takeIf { queue.isEmpty() && it.periodUid == period.uid }
    }
}
