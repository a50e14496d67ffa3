// Stand-in for a bottom sheet's settle tracker, written from this project's callers.
package sheet

/** Follows a settle animation of [behavior] towards [targetState]; [posted] is set while a frame is pending. */
class SettleTracker(@JvmField val behavior: Any?, @JvmField var targetState: Int) {
    @JvmField var posted = false

    /**
     * This only sets the flag and posts nothing, unlike the sheet's tracker, which posts a frame
     * callback to the view.
     */
    fun continueSettling(state: Int) {
        targetState = state
        posted = true
    }
}
