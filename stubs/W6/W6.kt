// Stand-in for the crash reporter's controller, worker and breadcrumb task, written from this project's callers.
package W6

/** Writes "timestamp breadcrumb" to the worker's log. */
class l_2(@JvmField val a: o_2, @JvmField val b: Long, @JvmField val c: String) : Runnable {
    override fun run() {
        a.log.add("$b $c")
    }
}

/** Runs each task as it is queued and keeps it. */
class TaskQueue {
    @JvmField val tasks = ArrayList<Runnable>()

    fun n(task: Runnable) {
        tasks.add(task)
        task.run()
    }
}

class o_2 {
    @JvmField val e = TaskQueue()
    @JvmField val log = ArrayList<String>()
}

class p_2(@JvmField val a: r_2)

class r_2(@JvmField var d: Long, @JvmField val h: o_2)
