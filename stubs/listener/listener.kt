// Stand-in for a state listener, written from this project's callers.
package listener

open class StateListener<T> {
    @JvmField val states = ArrayList<T>()

    open fun onStateChanged(state: T) {
        states.add(state)
    }
}
