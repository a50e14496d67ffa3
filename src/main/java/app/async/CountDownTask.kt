package app.async

import java.util.concurrent.Executor

/** A finished task: its result or its failure. */
open class CountDownTask<T>(@JvmField val result: T?, @JvmField val exception: Exception? = null) {
    /**
     * Success means only that there is no exception; a null result with no exception still counts
     * as successful.
     */
    val isSuccessful: Boolean get() = exception == null

    /** Runs [listener] with this task on [executor] and returns the task. */
    fun onComplete(executor: Executor, listener: (CountDownTask<T>) -> Unit): CountDownTask<T> {
        // The listener may run later on the executor; the task is returned at once for chaining.
        executor.execute { listener(this) }
        return this
    }
}

/** A pending result that a failure can complete. */
open class ResultCallback<T> {
    @JvmField var exception: Exception? = null

    fun setException(e: Exception) {
        exception = e
    }
}

/** Replaces a task's result by another task. */
interface ResultTransformer {
    fun unwrapMessengerResult(task: CountDownTask<android.os.Bundle?>): CountDownTask<android.os.Bundle?>
}
