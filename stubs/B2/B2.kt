// Stand-in for a posted view action, written from this project's callers.
package B2

import android.view.View

/** Kind 4 shows the soft keyboard for [view]. */
class h_2(@JvmField val kind: Int, @JvmField val view: View) : Runnable {
    override fun run() {
        if (kind == 4) {
            (view.context.getSystemService("input_method") as android.view.inputmethod.InputMethodManager).showSoftInput(view, 0)
        }
    }
}
