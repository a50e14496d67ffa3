// Stand-in for the media player's extractor types (bit reader, output, platform extractor), written from this project's callers.
package extractor

interface ExtractorOutput

/** Reads bits most significant first from [data]. */
class BitArray(@JvmField var data: ByteArray) {
    private var position = 0

    fun setPosition(position: Int) {
        this.position = position
    }

    fun skipBits(count: Int) {
        position += count
    }

    fun readBits(count: Int): Int {
        var value = 0
        repeat(count) {
            value = (value shl 1) or ((data[position shr 3].toInt() shr (7 - (position and 7))) and 1)
            position++
        }
        return value
    }
}

class MediaExtractor {
    @JvmField var released = false

    /**
     * This only sets a flag, whereas Android's MediaExtractor frees its native resources.
     */
    fun release() {
        released = true
    }
}
