// Stand-in for the AndroidX card view widget, written from this project's callers.
package androidx.cardview.widget

import android.content.Context
import android.graphics.Rect
import android.widget.FrameLayout

open class CardView(context: Context) : FrameLayout(context) {
    @JvmField val G = Rect()
    @JvmField val H = Rect()

    companion object {
        @JvmStatic
        fun a(view: CardView, left: Int, top: Int, right: Int, bottom: Int) = view.setPadding(left, top, right, bottom)
    }
}
