/*
 * Provides an argument check and ByteReader, a movable cursor over a byte array.
 */
package app.util

object Assertions {
    @JvmStatic
    fun checkArgument(message: String, expression: Boolean) {
        if (!expression) throw IllegalArgumentException(message)
    }
}

/** Reads big-endian values from a byte array. */
class ByteReader(@JvmField val data: ByteArray) {
    @JvmField var position = 0

    fun remaining(): Int = data.size - position

    /**
     * Masking gives 0..255, so byte -1 reads as 255; reading past the end throws.
     */
    fun readUnsignedByte(): Int = data[position++].toInt() and 0xFF

    /**
     * Bytes 01 02 03 04 give 0x01020304.
     */
    fun readInt(): Int = (readUnsignedByte() shl 24) or (readUnsignedByte() shl 16) or (readUnsignedByte() shl 8) or readUnsignedByte()

    /**
     * There is no bounds check here; position may move past the end, and only the next read fails.
     */
    fun skipBytes(count: Int) {
        position += count
    }

    /**
     * copyOfRange throws when position + count exceeds the size, and position is then left
     * unchanged.
     */
    fun readBytes(count: Int): ByteArray = data.copyOfRange(position, position + count).also { position += count }
}
