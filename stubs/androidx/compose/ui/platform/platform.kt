// Stand-in for the UI toolkit's Android host view, written from this project's callers.
package androidx.compose.ui.platform

import android.content.Context
import android.view.MotionEvent
import android.view.View

class AndroidComposeView(context: Context) : View(context) {
    @JvmField var hoverExitReceived = false
    @JvmField var previousMotionEvent: MotionEvent? = null
    @JvmField var R0: MotionEvent? = null
    @JvmField var S0 = 0L
    @JvmField var layoutPasses = 0
    @JvmField val handledEvents = ArrayList<MotionEvent>()

    fun handleMotionEvent(event: MotionEvent) { handledEvents.add(event) }

    /** Sends a copy of [event] with [action] at [eventTime] as if it came from the system. */
    fun H(event: MotionEvent, action: Int, eventTime: Long, forceHover: Boolean) {
        handleMotionEvent(MotionEvent.obtain(event.downTime, eventTime, action, event.x, event.y, event.metaState))
    }

    /**
     * Only counts passes; the toolkit's view measures and lays out here.
     */
    fun measureAndLayout(sendPointerUpdate: Boolean) { layoutPasses++ }
}
