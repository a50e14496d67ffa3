// Stand-in for a file system, little-endian sources and zip archives, written from this project's callers.
package O9

import java.io.BufferedInputStream
import java.io.Closeable
import java.io.DataInputStream
import java.io.File
import java.io.InputStream
import java.io.RandomAccessFile

/** The local file system: [j] opens a file for reads at any offset. */
open class LocalFiles {
    open fun j(path: File): Handle = Handle(RandomAccessFile(path, "r"))
}

/** An open file: [a] its size, [b] a stream from an offset; streams do not close the file. */
class Handle(private val file: RandomAccessFile) : Closeable {
    fun a(): Long = file.length()

    fun b(offset: Long): InputStream = object : InputStream() {
        var position = offset

        override fun read(): Int {
            file.seek(position)
            return file.read().also { if (it >= 0) position++ }
        }

        override fun read(b: ByteArray, off: Int, len: Int): Int {
            file.seek(position)
            return file.read(b, off, len).also { if (it > 0) position += it }
        }
    }

    override fun close() = file.close()
}

/** Little-endian reads: [C] int, [J] short, [Q] long; [f] reads n bytes. */
class Source(input: InputStream) : Closeable {
    private val input = DataInputStream(BufferedInputStream(input))

    fun C(): Int = Integer.reverseBytes(input.readInt())

    fun J(): Short = java.lang.Short.reverseBytes(input.readShort())

    fun Q(): Long = java.lang.Long.reverseBytes(input.readLong())

    fun f(count: Long): ByteArray = ByteArray(count.toInt()).also { input.readFully(it) }

    fun skip(count: Long) { f(count) }

    override fun close() = input.close()
}

object b_2 {
    @JvmStatic fun c(source: InputStream): Source = Source(source)
}

/** The zip archive at [zipPath] read through [fileSystem], with its [entries] by path. */
class N_2(@JvmField val zipPath: File, @JvmField val fileSystem: LocalFiles, @JvmField val entries: Map<File, P9.f_2>)
