// Stand-in for task completion sources and posted tasks, written from this project's callers.
package task

import java.util.concurrent.CompletableFuture

open class CompletionSource<T> : CompletableFuture<T>() {
    fun setResult(result: T) {
        complete(result)
    }

    fun setException(e: Exception) {
        completeExceptionally(e)
    }
}

interface CountDownTask {
    fun createEmpty(): Any?
}

/** Posted by [owner] to deliver [result]; kind 1 runs the result's delivery. */
class PostedTask(@JvmField val owner: Any?, @JvmField val result: Any?, @JvmField val kind: Int) : Runnable {
    override fun run() {
    }
}
