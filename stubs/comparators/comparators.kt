// Stand-in for the comparators that order replay frames (kind 7) and recorded replay events (kind 8) by time, written from this project's callers.
package comparators

import io.sentry.android.replay.ReplayFrame

/** Kind 7 orders frames by timestamp; any other kind orders recording events (JSON objects) by their "timestamp". */
class Comparator(@JvmField val kind: Int) : java.util.Comparator<Any?> {
    override fun compare(a: Any?, b: Any?): Int = time(a).compareTo(time(b))

    private fun time(value: Any?): Long =
        if (kind == 7) (value as ReplayFrame).timestamp else ((value as Map<*, *>)["timestamp"] as Number).toLong()
}
