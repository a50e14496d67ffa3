// Stand-in for the media player's analytics event collector, written from this project's callers.
package requests

import analytics.EventTime
import android.os.SystemClock
import errors.ErrorListener
import media.EventListener
import media.LoadInfo
import media.PeriodId
import session.ResourceRecord
import source.RequestContext

/** Collects player and media events: what it is sent is kept in [sent], what it hears in [received]. */
open class ResourceRequestManager(@JvmField val context: RequestContext?) : EventListener, ErrorListener {
    @JvmField var player: Any? = null
    @JvmField val periodTracker = PeriodQueueTracker()
    @JvmField val sent = ArrayList<Triple<EventTime, Int, Any?>>()
    @JvmField val received = ArrayList<List<Any?>>()

    fun currentEventTime(): EventTime = EventTime(SystemClock.elapsedRealtime(), periodTracker.currentPeriod)

    fun readingEventTime(): EventTime = EventTime(SystemClock.elapsedRealtime(), periodTracker.readingPeriod)

    fun sendEvent(time: EventTime, flag: Int, event: Any?) {
        sent.add(Triple(time, flag, event))
    }

    override fun onEvent(index: Int, period: PeriodId?, info: LoadInfo) {
        received.add(listOf(index, period, info))
    }

    override fun onError(index: Int, period: PeriodId?, error: Exception) {
        received.add(listOf(index, period, error))
    }
}

/** The player's queue of media periods and which of them plays, reads and is current. */
class PeriodQueueTracker {
    @JvmField var queue: Any? = null
    @JvmField var playingPeriod: Any? = null
    @JvmField var readingPeriod: Any? = null
    @JvmField var currentPeriod: Any? = null
    /** Scratch period that the queue binder fills from the player. */
    @JvmField var period: Any? = player.TimelinePeriod(null, 0)
    @JvmField var timeline: Any? = null

    fun update(timeline: Any?) {
        this.timeline = timeline
    }
}

/** An event about [item] and [record] at [eventTime]; [kind] tells which. */
class RequestTask(@JvmField val eventTime: EventTime, @JvmField val item: player.ResourceItem, @JvmField val record: ResourceRecord, @JvmField val kind: Int)
