// Stand-in for the Flutter binary messenger's reply, written from this project's callers.
package messages

import java.nio.ByteBuffer

interface BinaryReply {
    fun reply(reply: ByteBuffer?)
}
