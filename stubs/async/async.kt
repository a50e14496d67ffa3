// Stand-in for settable futures and task combinators of the app's async libraries, written from this project's callers.
package async

import tasks.CompletionSource
import tasks.TaskSource
import java.util.concurrent.CompletableFuture
import java.util.concurrent.Executor

/** A future completed by hand: [set]/[j] a value, [k] an error, [setFuture] follow another future. */
open class PendingFuture<V> : CompletableFuture<V>() {
    fun set(value: V): Boolean = complete(value)

    fun setFuture(future: CompletableFuture<out V>): Boolean {
        future.whenComplete { value, error -> if (error == null) complete(value) else completeExceptionally(error) }
        // Returns true even when this future is already done, unlike the library's setFuture,
        // which then returns false.
        return true
    }

    fun j(value: V): Boolean = complete(value)

    fun k(error: Throwable): Boolean = completeExceptionally(error)

    fun addListener(executor: Executor, listener: Runnable) {
        whenCompleteAsync({ _, _ -> listener.run() }, executor)
    }
}

object TaskHelpers {
    /** A task done once both are done, failing with the first one's failure. */
    @JvmStatic
    fun whenBoth(first: TaskSource, second: TaskSource): TaskSource = first.continueOn(Runnable::run) { a ->
        second.continueOn(Runnable::run) { b ->
            val both = CompletionSource()
            val error = a.exception ?: b.exception
            if (error != null) both.fail(error) else both.complete(null)
            both.task
        }
    }

    /** A future that follows [task]. */
    @JvmStatic
    fun observe(task: TaskSource): PendingFuture<Any?> {
        val future = PendingFuture<Any?>()
        task.continueOn(Runnable::run) { done ->
            if (done.exception != null) future.k(done.exception!!) else future.set(done.result)
            done
        }
        return future
    }
}
