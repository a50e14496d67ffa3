// Stand-in for the animation library's animation state and decay spec, written from this project's callers.
package A

class e_2(@JvmField var value: Float, @JvmField var velocity: Float) {
    companion object {
        @JvmStatic
        fun b(initialValue: Float, initialVelocity: Float, mask: Int): e_2 = e_2(initialValue, initialVelocity)
    }
}

open class z_2
