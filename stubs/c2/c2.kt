// Stand-in for an emoji load callback, written from this project's callers.
package c2

/** Sets [a] to true when loading has finished. */
class c_2(@JvmField val a: c0.k0_2, @JvmField val b: Any?) {
    fun a() {
        a.value = true
    }
}
