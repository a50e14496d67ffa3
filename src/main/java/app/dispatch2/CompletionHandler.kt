package app.dispatch2

import tasks.TaskSource

/** Runs when the stream start has finished: a failed start ends the attempt and schedules a retry. */
class CompletionHandler(@JvmField val connection: RealtimeConnection, @JvmField val kind: Int, @JvmField val task: TaskSource) : Runnable {
    override fun run() {
        if (task.exception != null) {
            // Cleared before retryLater so that canStart allows the next attempt.
            connection.inProgress = false
            connection.retryLater()
        }
    }
}
