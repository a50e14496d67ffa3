// Stand-in for a task library's tasks, completion sources and callback registrations, written from this project's callers.
package tasks

import java.util.concurrent.Executor
import listeners.CompletionListener

/** A task that completes once with a result or an exception and then runs its listeners on their executors. */
open class TaskSource {
    @JvmField var complete = false
    @JvmField var result: Any? = null
    @JvmField var exception: Exception? = null
    private val listeners = ArrayList<Pair<Executor, (TaskSource) -> Unit>>()

    fun isSuccessful(): Boolean = complete && exception == null

    fun addCompleteListener(executor: Executor, listener: CompletionListener): TaskSource = whenDone(executor) { listener.onComplete(it) }

    /** Runs [continuation] on [executor] once this task is done; the returned task follows the one it gives back. */
    fun continueOn(executor: Executor, continuation: (TaskSource) -> TaskSource): TaskSource {
        val next = CompletionSource()
        whenDone(executor) { done ->
            try {
                continuation(done).whenDone(Runnable::run) { if (it.exception != null) next.fail(it.exception!!) else next.complete(it.result) }
            } catch (e: Exception) {
                next.fail(e)
            }
        }
        return next.task
    }

    private fun whenDone(executor: Executor, action: (TaskSource) -> Unit): TaskSource {
        synchronized(this) { if (!complete) { listeners.add(executor to action); return this } }
        executor.execute { action(this) }
        return this
    }

    internal fun finish(value: Any?, error: Exception?): Boolean {
        val waiting = synchronized(this) {
            if (complete) return false
            complete = true
            result = value
            exception = error
            ArrayList(listeners).also { listeners.clear() }
        }
        for ((executor, action) in waiting) executor.execute { action(this) }
        return true
    }
}

/** The writing side of a [TaskSource]. */
open class CompletionSource {
    @JvmField val task = TaskSource()

    fun complete(value: Any?) = check(task.finish(value, null)) { "Task is already complete" }

    fun fail(error: Exception) = check(task.finish(null, error)) { "Task is already complete" }

    fun trySetError(error: Exception): Boolean = task.finish(null, error)
}

typealias PendingResult = CompletionSource

fun interface CompletionCallback {
    fun fire()
}

/** A registered completion callback, fired under [lock]. */
class CallbackRegistration(@JvmField var listener: Any?) {
    @JvmField val lock = Any()
}

typealias EventTask = app.dispatch2.TaskRunner
