// Stand-in for the fragment library's transition helpers, written from this project's callers.
package androidx.fragment.app

import android.app.SharedElementCallback
import android.graphics.Rect
import android.view.View

open class Fragment {
    @JvmField var enterTransitionCallback: SharedElementCallback? = null
    @JvmField var callbackReads = 0

    fun getEnterTransitionCallback(): SharedElementCallback? = enterTransitionCallback.also { callbackReads++ }
}

/** An operation on fragment [c], run by controller [a]. */
class D0_2(@JvmField val a: l_2, @JvmField val c: Fragment)

/** An effect of operation [c]; the controller completes it. */
class e_2(@JvmField val c: D0_2)

/** A transition controller; [o] marks a pop, completed effects are kept in [completed]. */
class l_2(@JvmField val o: Boolean) {
    @JvmField val completed = ArrayList<e_2>()

    fun c(effect: e_2) {
        completed.add(effect)
    }
}

class y0_2 {
    companion object {
        /** Sets [rect] to [view]'s bounds on screen. */
        @JvmStatic fun g(rect: Rect, view: View) {
            val location = IntArray(2)
            view.getLocationOnScreen(location)
            rect.set(location[0], location[1], location[0] + view.width, location[1] + view.height)
        }
    }
}
