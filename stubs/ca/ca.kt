// Stand-in for the UI toolkit's interaction-state reader and a queued request's token, written from this project's callers.
package ca

import runtime.State

object h_2 {
    /** Whether [source] is focused, read live. */
    @JvmStatic
    fun q(source: I.j_2, composer: c0.o_2, changed: Int): State<Boolean> = object : State<Boolean> {
        override val value get() = source.focused
    }
}

class c_2
