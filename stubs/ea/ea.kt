// Stand-in for an HTTP client's call, response and callback types, written from this project's callers.
package ea

import java.util.concurrent.Executor

interface d_2

open class P_2

interface l_2 {
    fun a(result: Any?)

    fun j(e: Exception)
}

/** A call whose callbacks run on [E]. */
open class m_2(@JvmField val E: Executor) : d_2
