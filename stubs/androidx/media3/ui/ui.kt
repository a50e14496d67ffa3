// Stand-in for the media player's view widget, written from this project's callers.
package androidx.media3.ui

import android.content.Context
import android.graphics.Bitmap
import android.widget.FrameLayout

open class PlayerView(context: Context) : FrameLayout(context) {
    @JvmField var artwork: Bitmap? = null

    companion object {
        @JvmStatic
        fun a(view: PlayerView, bitmap: Bitmap) {
            view.artwork = bitmap
        }
    }
}
