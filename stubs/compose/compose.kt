// Stand-in for a queued composition task, written from this project's callers.
package compose

class ComposeTask(@JvmField val block: Runnable) {
    fun execute() = block.run()
}
