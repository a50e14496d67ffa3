// Stand-in for the media player's loading periods, sample buffers, byte readers and event listeners, written from this project's callers.
package media

import android.os.Handler

interface EventListener {
    fun onEvent(index: Int, period: PeriodId?, info: LoadInfo)
}

/** A media period being loaded: its sample buffers and the holder of its extractor. */
class MediaLoaderPeriod(@JvmField val sampleBuffers: Array<SampleBuffer>, @JvmField val extractorHolder: ExtractorHolder)

class ExtractorHolder {
    @JvmField var extractor: Any? = null
    @JvmField var input: Any? = null
}

/** Buffered samples with the DRM session they were decrypted with. */
class SampleBuffer(@JvmField val drmDispatcher: Any?) {
    @JvmField var drmSession: DrmSession? = null
    @JvmField var upstreamFormat: Any? = null
    @JvmField var resets = 0

    /**
     * Only counts resets and may clear the upstream format; the media library's sample queue also
     * discards buffered samples.
     */
    fun reset(resetUpstreamFormat: Boolean) {
        resets++
        if (resetUpstreamFormat) upstreamFormat = null
    }
}

/** A DRM session counting its holders; each release names the dispatcher it came through. */
class DrmSession(@JvmField var references: Int) {
    @JvmField val releasedBy = ArrayList<Any?>()

    fun release(dispatcher: Any?) {
        references--
        releasedBy.add(dispatcher)
    }
}

/** Reads big-endian values from [data] up to [limit]. */
class ParsableBytes(@JvmField val data: ByteArray, @JvmField val limit: Int = data.size) {
    @JvmField var position = 0

    fun readUnsignedByte(): Int = data[position++].toInt() and 0xFF

    fun skipBytes(count: Int) {
        position += count
    }

    fun bytesLeft(): Int = limit - position

    fun readBytes(target: ByteArray, offset: Int, length: Int) {
        System.arraycopy(data, position, target, offset, length)
        position += length
    }
}

class PendingResult(@JvmField val value: Any?)

class SystemHandlerWrapper(@JvmField val handler: Handler) {
    fun post(task: Runnable): Boolean = handler.post(task)
}

class TimestampAdjuster(@JvmField val firstSampleTimestampUs: Long)

/** A period of a timeline; an ad period has an ad group index other than -1. */
data class PeriodId(@JvmField val periodUid: Any?, @JvmField val sequenceNumber: Long, @JvmField val adGroupIndex: Int = -1) {
    fun isAd() = adGroupIndex != -1

    fun withPeriodUid(uid: Any?) = if (uid == periodUid) this else copy(periodUid = uid)
}

open class LoadInfo
