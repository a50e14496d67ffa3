// Stand-in for the keyboard inset controller of a view, written from this project's callers.
package insets

import android.view.View

class KeyboardController(@JvmField val kind: Int, @JvmField var view: View)
