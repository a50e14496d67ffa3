// Stand-in for collection helpers, written from this project's callers.
package K8

object m_2 {
    @JvmStatic fun t0(list: List<*>): Any? = list.last()

    @JvmStatic fun x0(first: Collection<*>, second: Iterable<*>): List<Any?> = first + second
}

object o_2 {
    @JvmStatic fun a0(items: Iterable<*>, default: Int): Int = if (items is Collection<*>) items.size else default
}

class w_2 private constructor() {
    companion object {
        @JvmField val E = w_2()
    }
}
