// Stand-in for the emoji font loader's init callback, written from this project's callers.
package loading

/** Keeps the failure the load ended with. */
open class EmojiInitCallback {
    @JvmField var failure: Throwable? = null

    open fun fail(error: Throwable) {
        failure = error
    }
}
