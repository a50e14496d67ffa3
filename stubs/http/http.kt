// Stand-in for an HTTP client's requests, responses, bodies and callbacks, written from this project's callers.
package http

import java.io.InputStream
import java.io.InputStreamReader
import java.io.Reader
import java.nio.charset.Charset

class HttpCall {
    @JvmField var canceled = false

    fun isCanceled(): Boolean = canceled
}

class HttpRequest(@JvmField val call: HttpCall)

class HttpResponse(@JvmField val code: Int, @JvmField val body: ResponseBody?)

interface HttpCallback {
    fun onResponse(request: HttpRequest, response: HttpResponse)

    fun onFailure(request: HttpRequest, error: Throwable)
}

/** A content type such as `application/json; charset=utf-8`. */
class ContentType(@JvmField val value: String) {
    /**
     * An unknown or unsupported charset name throws here, unlike OkHttp, which falls back to the
     * given charset.
     */
    fun charset(fallback: Charset): Charset? =
        Regex("charset=\"?([^;\"\\s]+)", RegexOption.IGNORE_CASE).find(value)?.let { Charset.forName(it.groupValues[1]) } ?: fallback
}

/** A response body read once from [stream]; [reader] caches the reader made for it. */
class ResponseBody(private val stream: InputStream, private val type: ContentType?) {
    @JvmField var reader: Reader? = null

    fun source(): InputStream = stream

    fun contentType(): ContentType? = type

    fun close() = stream.close()
}

/** Reads [source] as text: a leading byte order mark picks the charset and is skipped, else [charset] is used. */
class BomAwareReader(private val source: InputStream, private val charset: Charset) : Reader() {
    private var delegate: Reader? = null

    override fun read(buffer: CharArray, offset: Int, length: Int): Int {
        val reader = delegate ?: open().also { delegate = it }
        return reader.read(buffer, offset, length)
    }

    private fun open(): Reader {
        val input = source.buffered()
        input.mark(4)
        val b = ByteArray(4)
        val n = input.readNBytes(b, 0, 4)
        fun at(i: Int) = if (i < n) b[i].toInt() and 0xFF else -1
        val (bomCharset, size) = when {
            at(0) == 0xEF && at(1) == 0xBB && at(2) == 0xBF -> Charsets.UTF_8 to 3
            at(0) == 0x00 && at(1) == 0x00 && at(2) == 0xFE && at(3) == 0xFF -> Charset.forName("UTF-32BE") to 4
            at(0) == 0xFF && at(1) == 0xFE && at(2) == 0x00 && at(3) == 0x00 -> Charset.forName("UTF-32LE") to 4
            at(0) == 0xFE && at(1) == 0xFF -> Charsets.UTF_16BE to 2
            at(0) == 0xFF && at(1) == 0xFE -> Charsets.UTF_16LE to 2
            else -> charset to 0
        }
        input.reset()
        input.skip(size.toLong())
        return InputStreamReader(input, bomCharset)
    }

    override fun close() {
        delegate?.close() ?: source.close()
    }
}
