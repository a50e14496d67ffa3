// Stand-in for a keyed request value, written from this project's callers.
package z9

class I_2(@JvmField val key: Any?) {
    fun k(): Any? = key
}
