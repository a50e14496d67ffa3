// Stand-in for task completion sources and posted tasks, written from this project's callers.
package task

import java.util.concurrent.CompletableFuture

open class CompletionSource<T> : CompletableFuture<T>() {
    /**
     * A second result is silently ignored, while the library's completion source throws.
     */
    fun setResult(result: T) {
        complete(result)
    }

    fun setException(e: Exception) {
        completeExceptionally(e)
    }
}

interface CountDownTask

/** Posted by [owner] to deliver [result]; [delivered] turns true once it ran. */
class PostedTask(@JvmField val owner: Any?, @JvmField val result: Any?, @JvmField val kind: Int) : Runnable {
    @JvmField var delivered = false

    override fun run() {
        delivered = true
    }
}
