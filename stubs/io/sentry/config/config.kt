// Stand-in for small SDK helpers: error wrapping for channel replies and task-run log lines, written from this project's callers.
package io.sentry.config

import android.util.Log

object a_2 {
    /** The reply list for an error: class name, message, then cause and stack trace. */
    @JvmStatic
    fun Q(error: Throwable?): ArrayList<Any?> =
        arrayListOf(error?.javaClass?.simpleName, error?.toString(), "Cause: ${error?.cause}, Stacktrace: ${Log.getStackTraceString(error)}")

    @JvmStatic
    fun i(task: Any?, queue: Any?, message: String) =
        taskrunner.TaskScheduler.logger.fine("$queue ${String.format("%-22s", message)}: $task")

    /** A duration in nanoseconds, rounded to µs, ms or s and padded to six characters. */
    @JvmStatic
    fun s(ns: Long): String = String.format("%6s", when {
        ns <= -999_500_000L -> "${(ns - 500_000_000L) / 1_000_000_000L} s "
        ns <= -999_500L -> "${(ns - 500_000L) / 1_000_000L} ms"
        ns <= 0L -> "${(ns - 500L) / 1_000L} µs"
        ns < 999_500L -> "${(ns + 500L) / 1_000L} µs"
        ns < 999_500_000L -> "${(ns + 500_000L) / 1_000_000L} ms"
        else -> "${(ns + 500_000_000L) / 1_000_000_000L} s "
    })
}
