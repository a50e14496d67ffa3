// Stand-in for the emoji font metadata reader and a folder remover, written from this project's callers.
package parsing

import java.io.File
import java.io.IOException
import java.nio.ByteBuffer

object MetadataParser {
    /** The emoji metadata ("Emji" entry of the font's "meta" table), as a buffer positioned at its start. */
    @JvmStatic
    fun parse(font: ByteBuffer): ByteBuffer {
        val buffer = font.duplicate()
        val start = buffer.position()
        buffer.position(start + 4)
        val tableCount = buffer.short.toInt() and 0xFFFF
        buffer.position(buffer.position() + 6)
        for (i in 0 until tableCount) {
            val tag = buffer.int
            buffer.int
            val offset = buffer.int.toLong() and 0xFFFFFFFFL
            buffer.int
            if (tag != 0x6D657461) continue
            buffer.position((start + offset + 12).toInt())
            repeat(buffer.int) {
                val mapTag = buffer.int
                val dataOffset = buffer.int.toLong() and 0xFFFFFFFFL
                buffer.int
                if (mapTag == 0x456D6A69) return buffer.position((start + offset + dataOffset).toInt()).let { buffer.slice() }
            }
        }
        throw IOException("Cannot read metadata.")
    }

    @JvmStatic
    fun deleteRecursively(file: File?) { file?.deleteRecursively() }
}
