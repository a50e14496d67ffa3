// Stand-in for an animated frame drawable and a surface control helper, written from this project's callers.
package graphics

import android.view.AttachedSurfaceControl
import android.view.SurfaceControl

/** Steps through [frameCount] frames; with loop set the last frame wraps to the first. */
class FrameDrawable(@JvmField val frameCount: Int) {
    @JvmField var frame = 0
    @JvmField var invalidations = 0

    fun nextFrame(loop: Boolean) {
        frame = if (frame + 1 < frameCount) frame + 1 else if (loop) 0 else frame
    }

    fun invalidateSelf() {
        invalidations++
    }
}

object SurfaceControlCompat {
    @JvmStatic fun applyOnDraw(control: AttachedSurfaceControl, transaction: SurfaceControl.Transaction): Boolean = control.applyTransactionOnDraw(transaction)
}
