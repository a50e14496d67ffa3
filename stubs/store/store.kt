// Stand-in for the id of a scheduled job, written from this project's callers.
package store

data class JobStore(@JvmField val tag: String) {
    companion object {
        @JvmStatic fun find(workSpec: String): JobStore = JobStore(workSpec)
    }
}
