// Stand-in for settable futures and task combinators of the app's async libraries, written from this project's callers.
package async

import java.util.concurrent.CompletableFuture
import java.util.concurrent.Executor

/** A future completed by hand: [set]/[j] a value, [k] an error, [setFuture] follow another future. */
open class PendingFuture<V> : CompletableFuture<V>() {
    fun set(value: V): Boolean = complete(value)

    fun setFuture(future: CompletableFuture<out V>): Boolean {
        future.whenComplete { value, error -> if (error == null) complete(value) else completeExceptionally(error) }
        return true
    }

    fun j(value: V): Boolean = complete(value)

    fun k(error: Throwable): Boolean = completeExceptionally(error)

    fun addListener(executor: Executor, listener: Runnable) {
        whenCompleteAsync({ _, _ -> listener.run() }, executor)
    }
}
