// Stand-in for the media library's metadata, MIME helper and format, written from this project's callers.
package p2

/** Metadata entries: each an ID3 frame id with its body. */
class G_2(@JvmField val a: List<Pair<String, ByteArray>>)

object H_2 {
    @JvmStatic
    fun i(mimeType: String?): Boolean = mimeType != null && mimeType.startsWith("image/")
}

class p_2(@JvmField var n: String?)
