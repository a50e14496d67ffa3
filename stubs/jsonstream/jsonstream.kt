// Stand-in for a streaming JSON reader, written from this project's callers; it hands on to gson's JsonReader.
package jsonstream

import com.google.gson.Strictness
import java.io.Reader

/** Strictness 1 lenient, 2 legacy strict, 3 strict; peek gives the token's number from 1 (10 = end of document). */
class JsonReader(reader: Reader) {
    @JvmField val reader = com.google.gson.stream.JsonReader(reader)

    var strictness: Int
        get() = reader.strictness.ordinal + 1
        set(value) {
            reader.strictness = Strictness.values()[value - 1]
        }

    fun peek(): Int = reader.peek().ordinal + 1
}
