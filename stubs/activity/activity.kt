// Stand-in for an activity's deferred work holders, written from this project's callers.
package activity

class DeferredRunnableHolder(@JvmField var runnable: Runnable?)

class DeferredTask(@JvmField val action: Runnable) {
    companion object {
        @JvmStatic
        fun runTask(task: DeferredTask) = task.action.run()
    }
}
