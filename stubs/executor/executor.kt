// Stand-in for a serial executor that runs tasks one after another, written from this project's callers.
package executor

import java.util.ArrayDeque
import java.util.concurrent.Executor

open class OrderedExecutor(@JvmField val executor: Executor) : Executor {
    private val tasks = ArrayDeque<Runnable>()
    private var active: Runnable? = null

    @Synchronized
    override fun execute(command: Runnable) {
        tasks.add(io.sentry.N1_2(this, 13, command))
        if (active == null) scheduleNext()
    }

    @Synchronized
    fun scheduleNext() {
        active = tasks.poll()
        active?.let { executor.execute(it) }
    }
}
