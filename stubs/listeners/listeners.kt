// Stand-in for a task library's completion and success listeners, written from this project's callers.
package listeners

import tasks.CompletionSource
import tasks.TaskSource

/** Hands the outcome of a finished task on to [target]. */
class CompletionListener(@JvmField val target: CompletionSource, @JvmField val kind: Int) {
    fun onComplete(task: TaskSource) {
        val error = task.exception
        if (error != null) target.fail(error) else target.complete(task.result)
    }
}

interface SuccessListener<T> {
    fun onSuccess(result: T?)
}
