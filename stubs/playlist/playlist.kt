// Stand-in for the media player's playlist holder and its forwarded event tasks, written from this project's callers.
package playlist

import android.util.Pair
import app.device.ChannelHandler
import drm.DrmEventListener
import events.ListenerHolder
import source.LoadData
import source.LoadInfo
import source.PeriodId
import source.SourceEventListener

/** A media source in the playlist: its uid, the period ids it created and its first window's index. */
class SourceHolder(@JvmField val uid: Any?) {
    @JvmField val periodIds = ArrayList<Any?>()
    @JvmField var firstWindowIndex = 0
}

/** Kind 0 keys loaded, 1 restored, 2 removed, 3 session released, told to the holder's listener. */
class DrmEventTask(@JvmField val handler: ChannelHandler, @JvmField val pair: Pair<Int, PeriodId?>, @JvmField val kind: Int) : Runnable {
    override fun run() {
        val listener = (handler.delegate as ListenerHolder).listener as DrmEventListener
        when (kind) {
            0 -> listener.onKeysLoaded(pair.first, pair.second)
            1 -> listener.onKeysRestored(pair.first, pair.second)
            2 -> listener.onKeysRemoved(pair.first, pair.second)
            else -> listener.onSessionReleased(pair.first, pair.second)
        }
    }
}

/** Kind 0 load started, 1 completed, 2 canceled, told to the holder's listener. */
class LoadEventTask(
    @JvmField val handler: ChannelHandler,
    @JvmField val pair: Pair<Int, PeriodId?>,
    @JvmField val loadInfo: LoadInfo,
    @JvmField val loadData: LoadData,
    @JvmField val kind: Int
) : Runnable {
    override fun run() {
        val listener = (handler.delegate as ListenerHolder).listener as SourceEventListener
        when (kind) {
            0 -> listener.onLoadStarted(pair.first, pair.second, loadInfo, loadData)
            1 -> listener.onLoadCompleted(pair.first, pair.second, loadInfo, loadData)
            else -> listener.onLoadCanceled(pair.first, pair.second, loadInfo, loadData)
        }
    }
}
