// Stand-in for the method channel's reply-backed result, written from this project's callers.
package replies

import app.device.ChannelHandler
import channel.Channel
import channel.MethodResult
import messages.BinaryReply

/** Encodes each outcome with the codec of the handler's channel and sends it through [reply]; not implemented sends null. */
class ReplyResult(@JvmField val handler: ChannelHandler, @JvmField val kind: Int, @JvmField val reply: BinaryReply) : MethodResult {
    private val codec get() = (handler.delegate as Channel).codec

    override fun success(result: Any?) = reply.reply(codec.encodeSuccess(result))

    override fun error(code: String, message: String?, details: Any?) = reply.reply(codec.encodeError(message, details, code))

    override fun notImplemented() = reply.reply(null)
}
