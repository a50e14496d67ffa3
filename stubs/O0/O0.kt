// Stand-in for the UI toolkit's composition locals, alignment and observers, written from this project's callers.
package O0

import android.database.ContentObserver
import com.google.android.gms.internal.measurement.F1_2

class Z_2(@JvmField var G: t0.p_2?)

class a0_2(@JvmField var b: Any?)

/** A composition local and its current [value]. */
class q0_2(@JvmField var value: Any?) {
    companion object {
        @JvmField val f = q0_2(null)
    }
}

object N_2 {
    /** The offset [half] of the free space gives with alignment [bias] (-1 start, 0 centre, 1 end). */
    @JvmStatic fun g(mode: Int, bias: Float, half: Float): Int = Math.round(half * (1 + bias))
}

/** Kind 3 marks [target]'s cache stale when the observed settings change. */
class u1_2(@JvmField val kind: Int, @JvmField val target: Any?) : ContentObserver(null) {
    override fun onChange(selfChange: Boolean) {
        if (kind == 3) (target as F1_2).b.set(true)
    }
}
