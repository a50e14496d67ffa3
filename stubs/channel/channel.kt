// Stand-in for the Flutter method channel, its JSON codec and handlers, written from this project's callers.
package channel

import engine.Messenger
import messages.BinaryReply
import org.json.JSONArray
import org.json.JSONObject
import java.nio.ByteBuffer

interface Reply<T> {
    fun reply(value: T)
}

interface CallHandler {
    fun onMethodCall(call: MethodCall, result: MethodResult)
}

interface MessageHandler {
    fun onMessage(buffer: ByteBuffer, reply: BinaryReply)
}

class MethodCall(@JvmField val method: String, @JvmField val arguments: Any?)

interface MethodResult {
    fun success(result: Any?)
    fun error(code: String, message: String?, details: Any?)
    fun notImplemented()
}

/** Calls are `{"method": .., "args": ..}`; a success is `[result]`, an error `[code, message, details]`. */
class JsonCodec private constructor() {
    /**
     * Malformed JSON throws JSONException here, where Flutter's codec throws
     * IllegalArgumentException.
     */
    fun decodeCall(buffer: ByteBuffer): MethodCall {
        val json = JSONObject(Charsets.UTF_8.decode(buffer).toString())
        return MethodCall(json.getString("method"), json.opt("args"))
    }

    fun encodeSuccess(result: Any?): ByteBuffer = encode(JSONArray().put(JSONObject.wrap(result)))

    fun encodeError(message: String?, details: Any?, code: String = "error"): ByteBuffer =
        encode(JSONArray().put(code).put(JSONObject.wrap(message)).put(JSONObject.wrap(details)))

    private fun encode(json: JSONArray): ByteBuffer = ByteBuffer.wrap(json.toString().toByteArray())

    companion object {
        @JvmField val INSTANCE = JsonCodec()
    }
}

open class Channel(
    @JvmField val messenger: Messenger?,
    @JvmField val name: String,
    @JvmField val codec: JsonCodec,
    @JvmField val taskQueue: Any?
) {
    @JvmField var handler: Any? = null

    /**
     * Only stores the handler; Flutter's channel registers it with the messenger, so no incoming
     * message reaches it here.
     */
    fun setHandler(handler: Any?) {
        this.handler = handler
    }
}

typealias CallChannel = Channel
