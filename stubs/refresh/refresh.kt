// Stand-in for a refresh coordinator, written from this project's callers.
package refresh

fun interface RefreshTarget {
    fun update()
}

class RefreshCoordinator(@JvmField val delegate: RefreshTarget)
