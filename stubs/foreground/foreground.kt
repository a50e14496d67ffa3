// Stand-in for WorkManager's foreground-info runnable, written from this project's callers.
package foreground

import androidx.work.ListenableWorker
import future.ResultFuture

class ForegroundInfoTask(@JvmField val worker: ListenableWorker) {
    @JvmField val future = ResultFuture<Void?>()
}
