package app.dispatch

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

/** The request queue a coroutine context carries, found by its key. */
class RequestQueue : AbstractCoroutineContextElement(RequestQueue) {
    /**
     * The companion is the key, so context[Key] finds the queue; null when the context has none.
     */
    companion object Key : CoroutineContext.Key<RequestQueue> {
        @JvmStatic
        fun fromContext(context: CoroutineContext): RequestQueue? = context[Key]
    }
}
