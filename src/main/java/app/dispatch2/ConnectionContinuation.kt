package app.dispatch2

import tasks.CompletionSource
import tasks.TaskSource

/** Opens [connection] with the results of the id and token tasks once both are done; a failed fetch fails the stream. */
class ConnectionContinuation(
    @JvmField val connection: RealtimeConnection,
    @JvmField val idTask: TaskSource,
    @JvmField val tokenTask: TaskSource,
    @JvmField val kind: Int
) : (TaskSource) -> TaskSource {
    override fun invoke(done: TaskSource): TaskSource {
        val source = CompletionSource()
        // The id task's failure wins when both fail. The done task passed in is not inspected.
        val failed = if (!idTask.isSuccessful()) idTask else if (!tokenTask.isSuccessful()) tokenTask else null
        if (failed != null) {
            source.fail(IllegalStateException("Firebase Installations failed to get installation ID or auth token.", failed.exception))
        } else {
            // Both results are cast to String; this line runs only after both tasks succeeded.
            connection.open(idTask.result as String, tokenTask.result as String)
            source.complete(connection)
        }
        return source.task
    }
}
