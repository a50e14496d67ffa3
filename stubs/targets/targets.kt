// Stand-in for a target that callbacks are registered on, written from this project's callers.
package targets

class CallbackTarget {
    @JvmField val callbacks = ArrayList<Any>()

    fun registerCallback(callback: Any) { callbacks.add(callback) }
}
