// Stand-in for a counted wake lock, written from this project's callers.
package wakelock

/** A wake lock held [heldCount] times; [acquisitions] counts them per reason. */
class WakeLockHolder(@JvmField val tag: String) {
    @JvmField val lock = Any()
    @JvmField var heldCount = 0
    @JvmField val acquisitions = HashMap<String, Int>()

    fun isHeld(): Boolean = heldCount > 0

    fun dropAcquisitions() {
        heldCount -= acquisitions.values.sum()
        acquisitions.clear()
    }

    fun release() {
        if (heldCount > 0) heldCount--
    }
}
