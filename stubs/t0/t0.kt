// Stand-in for the UI toolkit's focus nodes and jobs, written from this project's callers.
package t0

/** A focus target; [y0] gives its focus properties, [a] whether it can take focus. */
open class u_2 : o0.p_2() {
    @JvmField val properties = Properties()
    @JvmField var focused = false
    @JvmField var entered = 0

    fun y0(): Properties = properties

    class Properties(@JvmField var a: Boolean = false)
}

object e_2 {
    @JvmStatic fun A(node: u_2): Boolean {
        node.focused = true
        return true
    }

    @JvmStatic fun i(node: u_2, direction: Int, onFound: (u_2) -> Boolean): Boolean {
        node.entered = direction
        return onFound(node)
    }
}

object j_2 {
    @JvmField val J: (u_2) -> Boolean = { t0.e_2.A(it) }
}

open class p_2 {
    @JvmField var cancelled = false

    fun b() { cancelled = true }
}
