// Stand-in for the UI toolkit's modifier-local updates, written from this project's callers.
package M0

import e0.e_2 as Vector

class h_2(@JvmField val key: Any?)

/** Pending pairs: nodes [d] with keys [e], inserted nodes [b] with keys [c]; [f] marks a pending batch. */
class d_2 {
    @JvmField var f = false
    @JvmField val b = Vector<Any?>(arrayOfNulls(16))
    @JvmField val c = Vector<Any?>(arrayOfNulls(16))
    @JvmField val d = Vector<Any?>(arrayOfNulls(16))
    @JvmField val e = Vector<Any?>(arrayOfNulls(16))

    companion object {
        /** Collects [node] in [consumers] when it reads modifier locals. */
        @JvmStatic fun b(node: o0.p_2, key: h_2, consumers: HashSet<N0.c_2>) {
            if (node is N0.c_2) consumers.add(node)
        }
    }
}
