// Stand-in for the typeface builder used to load a downloaded font, written from this project's callers.
package typeface

import android.content.Context
import android.graphics.Typeface
import emoji.FontInfo

class FontTypefaceBuilder {
    /** A typeface from the first font's file in [style], or null when it cannot be loaded. */
    fun createTypeface(context: Context, fonts: Array<FontInfo>, style: Int): Typeface? =
        try { fonts.firstOrNull()?.let { Typeface.create(Typeface.createFromFile(it.fileName), style) } } catch (e: RuntimeException) { null }

    companion object {
        @JvmField val impl = FontTypefaceBuilder()
    }
}
