// Stand-in for an observable state holder (mutable and read-only views), written from this project's callers.
package flow

class MutableState(@JvmField var value: Any?) {
    fun put(value: Any?) {
        this.value = value
    }
}

class ReadOnlyState(@JvmField val state: MutableState, @JvmField val kind: Int)

object States {
    @JvmStatic
    fun create(initial: Any?) = MutableState(initial)
}
