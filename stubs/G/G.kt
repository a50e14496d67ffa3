// Stand-in for the UI toolkit's gesture, border and modifier node pieces, written from this project's callers.
package G

class a0_2

/** A modifier node; [f0] holds what was attached to it. */
class B0_2 {
    @JvmField val f0 = Slot()

    class Slot {
        @JvmField var a: Any? = null
    }
}

class D0_2(@JvmField val border: a0.Border, @JvmField val mode: Int)

class j0_2
