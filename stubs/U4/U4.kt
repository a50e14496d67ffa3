// Stand-in for the data-transport library's factory and transport, written from this project's callers.
package U4

/** Records the events sent, with their schedule callbacks. */
class Transport(@JvmField val name: String, @JvmField val encoding: R4.c_2, @JvmField val transformer: Any?) {
    @JvmField val sent = ArrayList<Pair<R4.a_2, Any?>>()

    fun a(event: R4.a_2, callback: Any?) {
        sent.add(event to callback)
    }
}

class o_2 : R4.f_2 {
    @JvmField val transports = ArrayList<Transport>()

    fun a(name: String, encoding: R4.c_2, transformer: Any?): Transport = Transport(name, encoding, transformer).also { transports.add(it) }
}
