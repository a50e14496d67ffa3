// Stand-in for a small runnables-and-transforms package of the app's libraries, written from this project's callers.
package A7

import java.util.concurrent.Executor

/** A transform tagged by kind, holding the object it serves. */
class m_2(@JvmField val kind: Int, @JvmField val target: Any?)

/** Hands a call result to a callback: kind 11 delivers a response, 12 a failure. */
class p_2(@JvmField val owner: Any?, @JvmField val callback: ea.g_2, @JvmField val value: Any?, @JvmField val kind: Int) : Runnable {
    override fun run() {
        val call = (owner as io.sentry.internal.debugmeta.c_2).F as ea.d_2
        if (kind == 11) callback.onResponse(call, value as ea.P_2) else callback.onFailure(call, value as Throwable)
    }
}

/** A scheduler that records each requested delay. */
open class x_2 {
    @JvmField val delays = ArrayList<Long>()

    open fun e(delayMillis: Long) {
        delays.add(delayMillis)
    }
}
