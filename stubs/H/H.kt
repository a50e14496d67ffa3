// Stand-in for the UI toolkit's fling behaviour, written from this project's callers.
package H

/** A fling's outcome: the offset left over and the animation state it ended in. */
class a_2(@JvmField val a: Float, @JvmField val b: A.e_2)

interface b_2 {
    fun p(scope: G.j0_2?, offset: Float, velocity: Float, onFrame: d_2?, continuation: g_2?): Any?
}

interface d_2

interface g_2

object l_2 {
    @JvmStatic
    fun a(scope: G.j0_2?, offset: Float, state: A.e_2, spec: A.z_2, onFrame: d_2?, continuation: g_2?): Any? = a_2(offset, state)
}
