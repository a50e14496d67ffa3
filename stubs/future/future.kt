// Stand-in for an abstract settable future and its cancelled marker, written from this project's callers.
package future

import async.PendingFuture

class CancelledState

/** [value] is the result once done, or a [CancelledState] once cancelled. */
open class ResultFuture<V> : PendingFuture<V>() {
    val value: Any?
        get() = if (isCancelled) CancelledState() else if (isDone && !isCompletedExceptionally) join() else null
}
