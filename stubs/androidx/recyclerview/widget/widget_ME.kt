// Stand-in for the staggered grid layout manager's span lookup, written from this project's callers.
package androidx.recyclerview.widget

class StaggeredGridLayoutManager {
    class LazySpanLookup {
        /** An item that spans all columns, at its adapter position. */
        class FullSpanItem(@JvmField var mPosition: Int)
    }
}
