// Stand-in for a draw pass of a replay screenshot, written from this project's callers.
package drawing

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import io.sentry.android.replay.viewhierarchy.d_2

/** Paints each visited node's [d_2.rect] in its [d_2.color] onto [canvas] over [bitmap]; [kind] tells which role it plays. */
class DrawTask(@JvmField val owner: Any?, @JvmField val bitmap: Bitmap, @JvmField val canvas: Canvas, @JvmField val kind: Int) : (d_2) -> Boolean {
    override fun invoke(node: d_2): Boolean {
        node.rect?.let { canvas.drawRect(it, Paint().apply { color = node.color }) }
        return true
    }
}
