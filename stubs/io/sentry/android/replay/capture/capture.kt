// Stand-in for the error-reporting SDK's replay segment creation, written from this project's callers.
package io.sentry.android.replay.capture

import io.sentry.D1_2
import io.sentry.H_2
import io.sentry.ReplayRecording
import io.sentry.SentryOptions
import io.sentry.android.replay.ReplayCache
import io.sentry.protocol.SentryId
import java.util.Date

/** A replay segment; [a] builds one from a cache's frames, or a plain j_2 when none fall in its time span. */
open class j_2 {
    companion object {
        @JvmStatic
        fun a(
            hub: H_2?, options: SentryOptions, duration: Long, timestamp: Date, replayId: SentryId, segmentId: Int, height: Int, width: Int,
            replayType: D1_2, cache: ReplayCache, frameRate: Int, screenAtStart: String?, breadcrumbs: List<*>?, events: List<Any?>,
        ): j_2 {
            val frames = cache.frames.filter { it.timestamp >= timestamp.time && it.timestamp <= timestamp.time + duration }
            if (frames.isEmpty()) return j_2()
            val event = linkedMapOf(
                "replay_id" to replayId, "segment_id" to segmentId, "timestamp" to timestamp, "duration" to duration, "type" to replayType,
                "height" to height, "width" to width, "frame_rate" to frameRate, "frames" to frames, "screen" to screenAtStart, "breadcrumbs" to breadcrumbs,
            )
            return k(event, ReplayRecording(events))
        }
    }
}

/** A created segment: [a] the replay event, [b] its recording. */
class k(@JvmField val a: Map<String, Any?>, @JvmField val b: ReplayRecording) : j_2()
