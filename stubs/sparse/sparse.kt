// Stand-in for a sparse-entry owner and its handler, written from this project's callers.
package sparse

import android.util.LongSparseArray

open class SparseEntryOwner {
    @JvmField val handled = ArrayList<LongSparseArray<*>>()
}

object SparseEntryHandler {
    @JvmStatic
    fun handle(owner: SparseEntryOwner, entries: LongSparseArray<*>) {
        owner.handled.add(entries)
    }
}
