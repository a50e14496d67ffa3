// Stand-in for an HTTP client's task runner, written from this project's callers.
package taskrunner

import java.util.ArrayDeque
import java.util.concurrent.Executor
import java.util.logging.Logger

/** Hands out ready tasks one at a time; [backend] runs the drain loops. */
class TaskScheduler(@JvmField val backend: Backend) {
    @JvmField val ready = ArrayDeque<Task>()

    fun awaitNextTask(): Task? = ready.pollFirst()

    class Backend(@JvmField val executor: Executor)

    class TaskQueue(@JvmField val name: String) {
        override fun toString() = name
    }

    class Task(@JvmField val name: String, @JvmField val queue: TaskQueue?, @JvmField val block: Runnable) {
        override fun toString() = name
    }

    companion object {
        @JvmField val logger: Logger = Logger.getLogger(TaskScheduler::class.java.name)

        @JvmStatic fun runTask(runner: TaskScheduler, task: Task) = task.block.run()
    }
}
