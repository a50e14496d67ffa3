// Stand-in for the UI toolkit's growable vector, written from this project's callers.
package e0

/** Items in [E], the first [G] of them in use. */
class e_2<T>(@JvmField var E: Array<T?>) {
    @JvmField var G = 0

    fun c(item: T) {
        if (G == E.size) E = E.copyOf(maxOf(16, G * 2))
        E[G++] = item
    }

    fun n(): Boolean = G > 0

    @Suppress("UNCHECKED_CAST")
    fun p(index: Int): T {
        val item = E[index] as T
        System.arraycopy(E, index + 1, E, index, G - index - 1)
        E[--G] = null
        return item
    }

    fun i() {
        E.fill(null, 0, G)
        G = 0
    }
}
