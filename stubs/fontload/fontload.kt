// Stand-in for the emoji font request workers and their callback wrapper, written from this project's callers.
package fontload

import loading.EmojiInitCallback
import java.util.concurrent.Executor

/** Hands load results for [callback] on to [executor]. */
class EmojiFontCallbackWrapper(@JvmField val callback: EmojiInitCallback, @JvmField val executor: Executor)

/** A font request for [authority]; its callbacks run on [callbackExecutor]. */
open class FontRequestWorker(@JvmField val authority: String) {
    @JvmField val lock = Any()
    @JvmField var callbackExecutor: Executor? = null
}

/** The worker that starts the request; the callback it was started with is kept in [callback]. */
class FontRequestWorker2(authority: String) : FontRequestWorker(authority) {
    @JvmField var callback: EmojiFontCallbackWrapper? = null

    fun start(callback: EmojiFontCallbackWrapper) {
        this.callback = callback
    }
}
