// Stand-in for the media player's media source events and data, written from this project's callers.
package source

import android.util.Pair
import app.device.ChannelHandler
import events.ListenerHolder
import java.io.IOException

typealias PeriodId = media.PeriodId
typealias LoadData = media.LoadInfo

open class LoadInfo

class RequestContext

interface Mapper {
    fun apply(`object`: Any?): Any?
}

interface SourceEventListener {
    fun onLoadStarted(windowIndex: Int, periodId: PeriodId?, loadInfo: LoadInfo, loadData: LoadData)
    fun onLoadCompleted(windowIndex: Int, periodId: PeriodId?, loadInfo: LoadInfo, loadData: LoadData)
    fun onLoadCanceled(windowIndex: Int, periodId: PeriodId?, loadInfo: LoadInfo, loadData: LoadData)
    fun onLoadError(
        windowIndex: Int,
        periodId: PeriodId?,
        loadInfo: LoadInfo,
        loadData: LoadData,
        error: IOException,
        wasCanceled: Boolean
    )
    fun onFormatChanged(windowIndex: Int, periodId: PeriodId?, loadData: LoadData)
}

class LoadErrorTask(
    @JvmField val handler: ChannelHandler,
    @JvmField val pair: Pair<Int, PeriodId?>,
    @JvmField val loadInfo: LoadInfo,
    @JvmField val loadData: LoadData,
    @JvmField val error: IOException,
    @JvmField val wasCanceled: Boolean,
    @JvmField val kind: Int
) : Runnable {
    override fun run() = ((handler.delegate as ListenerHolder).listener as SourceEventListener)
        .onLoadError(pair.first, pair.second, loadInfo, loadData, error, wasCanceled)
}
