// Stand-in for a word boundary iterator over a text, written from this project's callers.
package segment

import java.text.BreakIterator
import java.util.Locale

class WordIterator(@JvmField val text: CharSequence, locale: Locale = Locale.getDefault()) {
    @JvmField
    val iterator: BreakIterator = BreakIterator.getWordInstance(locale).also { it.setText(text.toString()) }

    fun checkOffset(offset: Int) = require(offset in 0..text.length) { "Invalid offset: $offset. Valid range is [0, ${text.length}]" }
}
