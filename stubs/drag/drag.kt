// Stand-in for a drag controller, written from this project's callers.
package drag

class DragController {
    @JvmField var dragState = 0

    fun setDragState(state: Int) {
        dragState = state
    }
}
