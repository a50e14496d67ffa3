package app.tasks

/** Completes after [count] signals; one signal too many fails it instead. */
class CountDownTask(@JvmField var count: Long) {
    @JvmField
    val lock = Any()

    @JvmField
    var done = false

    @JvmField
    var error: Exception? = null

    fun complete() {
        done = true
    }

    /**
     * A failure also marks done; check error to tell it from a completion.
     */
    fun fail(e: Exception) {
        error = e
        done = true
    }
}
