// Stand-in for the list widget's view-bounds check and message holder, written from this project's callers.
package androidx.recyclerview.widget

import android.view.View

interface J_2 {
    fun a(index: Int): View
    fun b(view: View): Int
    fun c(view: View): Int
    fun d(): Int
    fun e(): Int
}

/** Bound flags: four 3-bit groups (child start/end against parent start/end), each GT=1, EQ=2, LT=4. */
class l0_2 {
    @JvmField var a = 0
    @JvmField var b = 0
    @JvmField var c = 0
    @JvmField var d = 0
    @JvmField var e = 0

    fun a(): Boolean = fits(0, d, b) && fits(4, d, c) && fits(8, e, b) && fits(12, e, c)

    private fun fits(shift: Int, x: Int, y: Int): Boolean {
        val result = if (x > y) 1 else if (x == y) 2 else 4
        return (a and (7 shl shift)) == 0 || (a and (result shl shift)) != 0
    }
}

class s {
    @JvmField var b = 0
    @JvmField var d = false
    @JvmField var e = 0
    @JvmField var f: Any? = null
}

class StaggeredGridLayoutManager {
    class LazySpanLookup {
        /** An item that spans all columns, at its adapter position. */
        class FullSpanItem(@JvmField var mPosition: Int)
    }
}
