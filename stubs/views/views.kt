// Stand-in for a task posted to a view, written from this project's callers.
package views

class ViewTask(@JvmField val action: Runnable) {
    companion object {
        @JvmStatic
        fun runTask(task: ViewTask) = task.action.run()
    }
}
