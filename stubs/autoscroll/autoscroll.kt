// Stand-in for a list view's auto-scroll helper, written from this project's callers.
package autoscroll

import android.view.View
import android.widget.ListView

/** Scrolls [listView] while a touch is held near its edge; [ramp] gives the speed over time. */
class ListAutoScroller(@JvmField val targetView: View, @JvmField val listView: ListView) {
    @JvmField val ramp = ScrollRamp()
    @JvmField var running = false
    @JvmField var needsReset = false
    @JvmField var needsCancel = false

    fun shouldAnimate(): Boolean = ramp.deltaY != 0f && listView.canScrollList(if (ramp.deltaY > 0f) 1 else -1)
}

/** Ramps up to half speed over [rampUpDuration], then after [stopTime] ramps down over [rampDownDuration]. */
class ScrollRamp {
    @JvmField var startTime = Long.MIN_VALUE
    @JvmField var stopTime = -1L
    @JvmField var deltaTime = 0L
    @JvmField var stopValue = 0f
    @JvmField var deltaY = 0f
    @JvmField var rampUpDuration = 500
    @JvmField var rampDownDuration = 500

    fun valueAt(time: Long): Float = when {
        time < startTime -> 0f
        stopTime < 0L || time < stopTime -> 0.5f * ((time - startTime) / rampUpDuration.toFloat()).coerceIn(0f, 1f)
        else -> 1f - stopValue + stopValue * ((time - stopTime) / rampDownDuration.toFloat()).coerceIn(0f, 1f)
    }
}
