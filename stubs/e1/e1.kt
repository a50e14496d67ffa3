// Stand-in for the UI toolkit's fixed state, written from this project's callers.
package e1

class i_2(override val value: Any?) : c0.Z0_2
