// Stand-in for a draw pass of a replay screenshot, written from this project's callers.
package drawing

import android.graphics.Bitmap
import android.graphics.Canvas

/** Draws the nodes it is handed for [owner] onto [canvas] over [bitmap]; [kind] tells which role it plays. */
class DrawTask(@JvmField val owner: Any?, @JvmField val bitmap: Bitmap, @JvmField val canvas: Canvas, @JvmField val kind: Int) : Runnable {
    @JvmField var runs = 0

    override fun run() {
        runs++
    }
}
