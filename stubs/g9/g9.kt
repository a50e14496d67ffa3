// Stand-in for the coroutine runtime (scope, continuation, job cancel), written from this project's callers.
package g9

import kotlin.coroutines.CoroutineContext

open class A_2(@JvmField val coroutineContext: CoroutineContext)

object C_2 {
    @JvmStatic fun g(job: t0.p_2?, cause: Throwable?) { job?.b() }
}

/** Records what it was resumed with. */
open class g_2 {
    @JvmField var result: Any? = null

    open fun resumeWith(result: Any?) { this.result = result }
}
