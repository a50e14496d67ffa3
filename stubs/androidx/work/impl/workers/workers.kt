// Stand-in for WorkManager's constraint-tracking worker, written from this project's callers.
package androidx.work.impl.workers

import androidx.work.ListenableWorker
import async.PendingFuture

/** [F] the lock, [G] whether constraints changed, [H] the worker's result future. */
open class ConstraintTrackingWorker : ListenableWorker() {
    @JvmField val F = Any()
    @Volatile @JvmField var G = false
    @JvmField val H = PendingFuture<ListenableWorker.Result>()
}
