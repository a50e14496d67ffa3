// Stand-in for the emoji text support (editable factory, input watcher, font request worker), written from this project's callers.
package emoji

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import app.device.EmojiMetadataHolder

class EmojiEditableSource : Editable.Factory() {
    companion object {
        @JvmField
        var instance: EmojiEditableSource? = null

        @JvmField
        val lock = Any()

        @JvmField
        var watcherClass: Class<*>? = null
    }
}

class EmojiInputWatcher(@JvmField val editText: EditText) : TextWatcher {
    @JvmField
    var changes = 0

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        changes++
    }

    override fun afterTextChanged(s: Editable?) {}
}

class FontInfo(@JvmField val statusCode: Int, @JvmField val fileName: String)

/** Loads the emoji font; [fonts] is what the font provider answered. */
class FontRequestWorker(@JvmField val context: Context, @JvmField var fonts: FontInfo) {
    @JvmField
    val lock = Any()

    @JvmField
    var callback: Callback? = null

    /**
     * This returns the fonts given at construction, whereas the emoji font request loader queries
     * the font provider.
     */
    fun fetchFonts(): FontInfo = fonts

    fun cleanup() = synchronized(lock) { callback = null }

    interface Callback {
        fun onLoaded(metadata: EmojiMetadataHolder)

        fun onFailed(throwable: Throwable)
    }
}
