// Stand-in for a countdown that calls back when it reaches zero, written from this project's callers.
package counters

class CountdownTask(@JvmField var remaining: Int, @JvmField val callback: Callback) {
    fun interface Callback {
        fun onComplete()
    }
}
