// Stand-in for small runnables, written from this project's callers.
package runnables

/** Counts its runs; [kind] tells which role it plays. */
class SimpleTask(@JvmField val kind: Int) : Runnable {
    @JvmField var runs = 0

    override fun run() {
        runs++
    }
}
