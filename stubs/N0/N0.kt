// Stand-in for the UI toolkit's layout nodes, node walks and measure passes, written from this project's callers.
package N0

import e0.e_2 as Vector

/** A layout node: [children] from [p], measure state in [b0], its modifier chain head in [a0]. */
class E_2 {
    @JvmField val children = ArrayList<E_2>()
    @JvmField val b0 = Delegate()
    @JvmField val a0 = Chain()
    @JvmField var placeOrder = Int.MAX_VALUE
    @JvmField var owner = Owner()
    @JvmField var remeasureRequests = 0

    fun p(): List<E_2> = children

    fun u(): Int = placeOrder

    fun r0(): Owner = owner

    fun k() { remeasureRequests++ }

    class Delegate {
        @JvmField var d = false
        @JvmField var r = Pass()
        @JvmField var s_2: Pass? = null
    }

    class Pass {
        @JvmField var a0 = false
        @JvmField var K = Int.MAX_VALUE
        @JvmField var L = Int.MAX_VALUE
        @JvmField var X = false
        @JvmField var O = 0
        @JvmField val Y = Flags()
        @JvmField var placedCalls = 0

        fun n0() { placedCalls++ }
    }

    class Flags {
        @JvmField var d = false
        @JvmField var e = false
    }

    class Chain {
        @JvmField var f: Any? = null
    }

    /** Counts the measure-and-layout passes [b] ran. */
    class Owner {
        @JvmField var passes = 0

        fun b() { passes++ }
    }

    companion object {
        @JvmStatic fun W(node: E_2, forceRequest: Boolean, flags: Int) { node.remeasureRequests++ }
    }
}

open class n_2 : o0.p_2() {
    @JvmField var S: o0.p_2? = null
}

/** Counts the updates [A0] was asked for. */
open class c_2 : o0.p_2() {
    @JvmField var updates = 0

    fun A0() { updates++ }
}

class d0_2(@JvmField var S: d0_2? = null) {
    @JvmField var invalidations = 0

    fun Q0() { invalidations++ }
}

/** Node walks; [children] gives the child nodes below a node. */
object f_2 {
    @JvmField val children = HashMap<o0.p_2, List<o0.p_2>>()

    @JvmStatic fun b(out: Vector<o0.p_2>, node: o0.p_2) { children[node]?.asReversed()?.forEach { out.c(it) } }

    @JvmStatic fun f(stack: Vector<o0.p_2>?): o0.p_2? = if (stack == null || !stack.n()) null else stack.p(stack.G - 1)

    @JvmStatic fun i(node: G.B0_2, local: O0.q0_2): Any? = local.value
}

/** The nodes waiting for a pass ([l0]) and the root whose owner runs it ([j]). */
class K_2(@JvmField val l0: Pass, private val root: E_2) {
    fun j(): E_2 = root

    class Pass(@JvmField var k: Int, @JvmField val a: Queue)

    class Queue {
        @JvmField val nodes = Vector<Any?>(arrayOfNulls(16))
        @JvmField var remeasured = 0
        @JvmField var relaidOut = 0

        fun y(): Vector<Any?> = nodes

        fun N() { remeasured++ }

        fun B() { relaidOut++ }
    }
}

class M_2(@JvmField val t: Any?, private val target: Target) {
    fun a(): Target = target

    class Target {
        @JvmField var value: Any? = null

        fun b(value: Any?) { this.value = value }
    }
}
