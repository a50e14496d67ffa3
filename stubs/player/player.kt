// Stand-in for the media player's internal state, timeline, message and listener types, written from this project's callers.
package player

import media.PeriodId
import playback.PlaybackError
import requests.ResourceRequestManager

class HolderSnapshot {
    @JvmField var timeline: PlaylistTimeline? = null
}

/** A message for [target], marked processed once delivered. */
class PendingMessage(@JvmField val target: Target, @JvmField val type: Int, @JvmField val payload: Any?) {
    @JvmField var processed = false
    @JvmField var delivered = false

    /**
     * Unlike the media library's player message, threads waiting for delivery are not woken here.
     */
    @Synchronized
    fun markProcessed(delivered: Boolean) {
        this.delivered = this.delivered || delivered
        processed = true
    }

    fun interface Target {
        fun handle(type: Int, payload: Any?)
    }
}

class PlaybackFailure(message: String?) : Exception(message)

/** Records the events the player reports; [owner] is the player it listens for. */
open class PlayerListener {
    lateinit var owner: ResourceSession
    @JvmField var error: PlaybackError? = null
    @JvmField var renderedFirstFrames = 0

    open fun onPlayerError(error: PlaybackError) {
        this.error = error
    }

    open fun onRenderedFirstFrame() {
        renderedFirstFrames++
    }
}

class PlayerState(
    @JvmField val timeline: PlaylistTimeline,
    @JvmField val periodId: PeriodId,
    @JvmField val requestedPositionUs: Long,
    @JvmField val positionUs: Long,
)

/** A timeline made of its own [periods] followed by those of its child [timelines]. */
open class PlaylistTimeline(@JvmField val timelines: List<PlaylistTimeline>, @JvmField val periods: List<TimelinePeriod>) {
    fun isEmpty(): Boolean = allPeriods().isEmpty()

    fun getPeriodByUid(uid: Any?, period: TimelinePeriod): TimelinePeriod {
        val found = allPeriods().first { it.uid == uid }
        period.uid = found.uid
        period.positionInWindowUs = found.positionInWindowUs
        return period
    }

    private fun allPeriods(): List<TimelinePeriod> = periods + timelines.flatMap { it.allPeriods() }
}

class ResourceItem

/** The player: the state it shows, its pending updates, and the last [applyState] call in [applied]. */
open class ResourceSession(@JvmField var currentState: PlayerState, @JvmField val eventCollector: ResourceRequestManager) {
    @JvmField var pendingOperationCount = 0
    @JvmField var pendingDiscontinuityReason = 0
    @JvmField var hasPendingDiscontinuity = false
    @JvmField var maskingIndex = 0
    @JvmField var maskingPositionMs = 0L
    @JvmField val holderSnapshots = ArrayList<Any?>()
    @JvmField val scratchPeriod = TimelinePeriod(null, 0L)
    @JvmField var applied: List<Any?>? = null

    /**
     * Only stores the state and arguments; unlike the media library's player, no listener is
     * notified.
     */
    fun applyState(
        state: PlayerState,
        operationAcks: Int,
        timelineChanged: Boolean,
        discontinuityReason: Int,
        discontinuityPositionUs: Long,
        mediaItemTransitionReason: Int,
        repeatCurrentMediaItem: Boolean,
    ) {
        currentState = state
        applied = listOf(operationAcks, timelineChanged, discontinuityReason, discontinuityPositionUs, mediaItemTransitionReason, repeatCurrentMediaItem)
    }
}

class TimelinePeriod(@JvmField var uid: Any?, @JvmField var positionInWindowUs: Long)

typealias EventHost = events.ListenerHolder
