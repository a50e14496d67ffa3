// Stand-in for the Flutter engine's binary messenger, written from this project's callers.
package e8

import java.nio.ByteBuffer

/** Keeps the registered handlers and records every message sent with its reply callback. */
class i_2 {
    @JvmField val handlers = HashMap<String?, l8.d_2>()
    @JvmField val queues = HashMap<String?, ca.c_2?>()
    @JvmField val sent = ArrayList<Triple<String?, ByteBuffer?, l8.e_2?>>()

    fun b(options: l8.k?): ca.c_2? = ca.c_2()

    fun c(channel: String?, handler: l8.d_2?, taskQueue: ca.c_2?) {
        if (handler == null) {
            handlers.remove(channel)
            queues.remove(channel)
        } else {
            handlers[channel] = handler
            queues[channel] = taskQueue
        }
    }

    fun o(channel: String?, message: ByteBuffer?, callback: l8.e_2?) {
        sent.add(Triple(channel, message, callback))
    }
}
