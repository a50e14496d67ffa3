// Stand-in for a classpath resource file system and its zip entries, written from this project's callers.
package P9

import java.io.File
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.ByteOrder

/** Finds classpath roots through loader [b] on file system [c]; [e] is the root path. */
class e_2(@JvmField val b: ClassLoader, @JvmField val c: O9.LocalFiles) {
    companion object {
        @JvmField val e = File("/")
    }
}

/** A zip central directory entry: [a] its path, [h] the offset of its local header. */
class f_2(@JvmField val a: File, @JvmField val h: Long)

object b_2 {
    @JvmStatic fun b(entries: List<f_2>): Map<File, f_2> = entries.associateByTo(LinkedHashMap()) { it.a }

    @JvmStatic fun c(value: Int): String = "0x" + Integer.toHexString(value)

    /** Reads one central directory entry, taking the offset from a zip64 extra field when it overflows. */
    @JvmStatic fun d(source: O9.Source): f_2 {
        val signature = source.C()
        if (signature != 33639248) throw IOException("bad zip: expected " + c(33639248) + " but was " + c(signature))
        // The general purpose flags are skipped unread here, so encrypted entries are not rejected
        // as in Okio's zip reader, which throws on them.
        source.skip(16L)
        var compressedSize = source.C().toLong() and 0xffffffffL
        var size = source.C().toLong() and 0xffffffffL
        val nameSize = source.J().toLong() and 0xffff
        var extraSize = source.J().toLong() and 0xffff
        val commentSize = source.J().toLong() and 0xffff
        source.skip(8L)
        var offset = source.C().toLong() and 0xffffffffL
        val name = String(source.f(nameSize))
        while (extraSize >= 4) {
            val id = source.J().toInt() and 0xffff
            val length = source.J().toLong() and 0xffff
            val data = ByteBuffer.wrap(source.f(length)).order(ByteOrder.LITTLE_ENDIAN)
            if (id == 1) {
                if (size == 0xffffffffL) size = data.long
                if (compressedSize == 0xffffffffL) compressedSize = data.long
                if (offset == 0xffffffffL) offset = data.long
            }
            extraSize -= 4 + length
        }
        source.skip(extraSize + commentSize)
        return f_2(File(e_2.e, name), offset)
    }
}
