// Stand-in for the media player's DRM session event listener, written from this project's callers.
package drm

import source.PeriodId

interface DrmEventListener {
    fun onSessionAcquired(windowIndex: Int, periodId: PeriodId?, state: Int)
    fun onKeysLoaded(windowIndex: Int, periodId: PeriodId?)
    fun onKeysRestored(windowIndex: Int, periodId: PeriodId?)
    fun onKeysRemoved(windowIndex: Int, periodId: PeriodId?)
    fun onSessionReleased(windowIndex: Int, periodId: PeriodId?)
    fun onSessionManagerError(windowIndex: Int, periodId: PeriodId?, error: Exception)
}
