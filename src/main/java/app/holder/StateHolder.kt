package app.holder

import app.device.ChannelHandler

/** Holds the channel that state changes are published to. */
class StateHolder(@JvmField val channel: ChannelHandler)

interface ValueSource {
    fun notifyTrue()
}
