// Stand-in for the media library's ID3 decoder, written from this project's callers.
package X2

/** Reads the frames of one ID3v2 tag (header included); v2.4 frame sizes are synch-safe. */
class h_2(@JvmField val a: S7.a_2?) {
    fun U(size: Int, data: ByteArray): p2.G_2? {
        if (size < 10 || String(data, 0, 3, Charsets.ISO_8859_1) != "ID3") return null
        val synchSafe = data[3] >= 4
        val frames = ArrayList<Pair<String, ByteArray>>()
        var pos = 10
        while (pos + 10 <= size && data[pos].toInt() != 0) {
            val len = (0 until 4).fold(0) { acc, i -> (acc shl (if (synchSafe) 7 else 8)) or (data[pos + 4 + i].toInt() and 0xff) }
            if (len < 0 || pos + 10 + len > size) break
            frames.add(String(data, pos, 4, Charsets.ISO_8859_1) to data.copyOfRange(pos + 10, pos + 10 + len))
            pos += 10 + len
        }
        return p2.G_2(frames)
    }
}
