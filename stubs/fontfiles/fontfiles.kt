// Stand-in for the font file reader, written from this project's callers.
package fontfiles

import android.content.Context
import java.io.File
import java.nio.ByteBuffer

object FontFileReader {
    /** The font file's bytes, or null when it cannot be read. */
    @JvmStatic
    fun readFontBuffer(context: Context, fileName: String): ByteBuffer? =
        try { ByteBuffer.wrap(File(fileName).readBytes()) } catch (e: java.io.IOException) { null }
}
