// Stand-in for the UI toolkit's runtime (composer, states, change flags), written from this project's callers.
package c0

interface Z0_2 {
    val value: Any?
}

open class k0_2(override var value: Any?, @JvmField val policy: U_2?) : Z0_2

class g0_2(@JvmField var value: Float) {
    fun f(): Float = value

    fun g(v: Float) {
        value = v
    }
}

class h0_2(@JvmField var value: Int) {
    fun g(v: Int) {
        value = v
    }
}

class U_2 {
    companion object {
        @JvmField val J = U_2()
    }
}

object e_2 {
    /** Turns each parameter's "different" flag into "same", keeping "static" and the other bits. */
    @JvmStatic
    fun a0(flags: Int): Int {
        val low = flags and 0x12492492
        val high = flags and 0x24924924
        return (flags and (0x12492492 or 0x24924924).inv()) or low or (high shr 1) or ((low shl 1) and high)
    }

    @JvmStatic
    fun P(value: Any?, policy: U_2?): k0_2 = k0_2(value, policy)
}

object n_2 {
    @JvmField val a = Any()
}

interface o_2

/** Records opened groups, remembered slots, skips and the locals it was given. */
open class t_2 : o_2 {
    @JvmField var skipping = false
    @JvmField var skipped = 0
    @JvmField var depth = 0
    @JvmField val groups = ArrayList<Int>()
    @JvmField val slots = ArrayList<Any?>()
    @JvmField var slot = 0
    @JvmField val locals = HashMap<Any?, Any?>()

    fun y(): Boolean = skipping

    fun N() {
        skipped++
    }

    fun T(key: Int) {
        groups.add(key)
        depth++
    }

    @JvmField val ended = ArrayList<Boolean>()

    fun q(flag: Boolean) {
        depth--
        ended.add(flag)
    }

    fun I(): Any? = slots.getOrElse(slot++) { n_2.a }

    fun d0(value: Any?) {
        if (slot - 1 < slots.size) slots[slot - 1] = value else slots.add(value)
    }

    fun g(value: Any?): Boolean {
        if (I() == value) return false
        d0(value)
        return true
    }

    fun l(local: Any?): Any? = locals[local]
}
