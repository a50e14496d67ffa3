// Stand-in for the UI toolkit's text pieces (field value, word segmenter), written from this project's callers.
package text

class TextValue(@JvmField val text: String)

interface WordSegmenter {
    fun previousWordStart(offset: Int): Int

    fun nextWordEnd(offset: Int): Int

    fun nextWordStart(offset: Int): Int

    fun previousWordEnd(offset: Int): Int
}
