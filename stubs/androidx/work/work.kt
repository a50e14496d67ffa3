// Stand-in for the WorkManager worker classes, written from this project's callers.
package androidx.work

import async.PendingFuture
import future.ResultFuture

class ForegroundInfo

open class ListenableWorker {
    @JvmField var foregroundInfoAsync = ResultFuture<ForegroundInfo>()

    open class Result
}

/** A worker whose [a] does the work; its outcome goes to [E]. */
abstract class Worker : ListenableWorker() {
    @JvmField val E = PendingFuture<ListenableWorker.Result>()

    abstract fun a(): ListenableWorker.Result
}

open class CoroutineWorker : ListenableWorker() {
    @JvmField val future = PendingFuture<ListenableWorker.Result>()
    @JvmField var jobCancelled = false

    companion object {
        /** Cancels the worker's job once its future is cancelled. */
        @JvmStatic
        fun a(worker: CoroutineWorker) {
            if (worker.future.isCancelled) worker.jobCancelled = true
        }
    }
}
