// Stand-in for the text editing plugin's surface transaction helper, written from this project's callers.
package io.flutter.plugin.editing

import android.view.SurfaceControl

object a_2 {
    @JvmStatic fun e(): SurfaceControl.Transaction = SurfaceControl.Transaction()
}
