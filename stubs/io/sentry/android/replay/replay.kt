// Stand-in for the error-reporting SDK's session replay (frame cache, recorder, integration), written from this project's callers.
package io.sentry.android.replay

import android.graphics.Bitmap
import android.graphics.Matrix
import io.sentry.D1_2
import io.sentry.H_2
import io.sentry.SentryOptions
import io.sentry.protocol.SentryId
import java.io.File
import java.util.Date
import java.util.concurrent.atomic.AtomicBoolean

class ReplayFrame(@JvmField val screenshot: File, @JvmField val timestamp: Long, @JvmField val screen: String?)

class ScreenshotRecorderConfig(
    @JvmField val recordingWidth: Int,
    @JvmField val recordingHeight: Int,
    @JvmField val scaleFactorX: Float,
    @JvmField val scaleFactorY: Float,
    @JvmField val frameRate: Int,
    @JvmField val bitRate: Int,
)

/** A replay's folder ("replay_<id>" under the cache dir) and the frames recorded into it. */
class ReplayCache(@JvmField val options: SentryOptions, @JvmField val replayId: SentryId, @JvmField val config: ScreenshotRecorderConfig?) {
    @JvmField val L = ArrayList<ReplayFrame>()

    val frames: MutableList<ReplayFrame> get() = L

    val replayCacheDir: File? by lazy {
        options.cacheDirPath?.takeIf { it.isNotEmpty() }?.let { File(it, "replay_$replayId").apply { mkdirs() } }
    }

    fun f(): File? = replayCacheDir

    /** Sets [key] to [value] in the ".ongoing_segment" file of key=value lines. */
    @Synchronized
    fun k(key: String, value: String) {
        val file = File(replayCacheDir ?: return, ".ongoing_segment")
        val values = LinkedHashMap<String, String>()
        if (file.exists()) file.forEachLine { line -> line.split("=", limit = 2).let { if (it.size == 2) values[it[0]] = it[1] } }
        values[key] = value
        file.writeText(values.entries.joinToString("") { "${it.key}=${it.value}\n" })
    }
}

/** What a previous run left of its last segment, read back from the cache folder. */
class f_2(
    @JvmField val a: ScreenshotRecorderConfig,
    @JvmField val b: ReplayCache,
    @JvmField val c: Date,
    @JvmField val d: Int,
    @JvmField val e: Long,
    @JvmField val f: D1_2,
    @JvmField val g: String?,
    @JvmField val h: List<Any?>,
)

class n_2

class u_2

class ReplayIntegration(@JvmField val options: SentryOptions, @JvmField val H: H_2?) {
    @JvmField var finishedReplayId: String? = null
    @JvmField var framesRecorded = 0

    fun n(replayId: String) { finishedReplayId = replayId }

    companion object {
        @JvmStatic
        fun k(integration: ReplayIntegration) { integration.framesRecorded++ }
    }
}

/** The screenshot recorder: [Q] is the last screenshot, handed to [H] as it is taken. */
class t_2(@JvmField val H: Callback?) {
    @JvmField val N: Lazy<Matrix> = lazy { Matrix() }
    @JvmField var Q: Bitmap? = null
    @JvmField val O = AtomicBoolean(false)

    fun interface Callback {
        fun x(bitmap: Bitmap)
    }
}
