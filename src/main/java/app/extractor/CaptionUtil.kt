package app.extractor

import app.media.Format
import app.util.ByteReader

/** Writes the CEA caption triplets that follow a caption header to every track output. */
object CaptionUtil {
    @JvmStatic
    fun writeCaptionData(timeUs: Long, data: ByteReader, outputs: Array<InputConnectionHolder?>) {
        // The low five bits hold the triplet count, 0 to 31. For example, 0xC3 gives 3 triplets,
        // which is 9 bytes.
        val ccCount = data.readUnsignedByte() and 0x1F
        data.skipBytes(1)
        val sampleLength = ccCount * 3
        val start = data.position
        for (output in outputs) {
            if (output == null) continue
            // Rewound for each output so all get the same bytes. With no non-null output the
            // reader stays at start.
            data.position = start
            output.sampleData(data, sampleLength)
            output.sampleMetadata(timeUs, sampleLength)
        }
    }
}

/** A track output: keeps its format and the samples written to it. */
open class InputConnectionHolder(@JvmField val id: Int, @JvmField val type: Int) {
    @JvmField var format: Format? = null
    @JvmField val samples = ArrayList<Pair<Long, ByteArray>>()
    private var pending = ByteArray(0)

    fun setFormat(format: Format) {
        this.format = format
    }

    fun sampleData(data: ByteReader, length: Int) {
        pending = data.readBytes(length)
    }

    fun sampleMetadata(timeUs: Long, size: Int) {
        // copyOf pads with zeros or truncates when size differs from the pending length.
        samples.add(Pair(timeUs, pending.copyOf(size)))
    }
}

/** Hands out one track output per id. */
open class TrackOutputProvider {
    @JvmField val tracks = LinkedHashMap<Int, InputConnectionHolder>()

    fun track(id: Int, type: Int): InputConnectionHolder = tracks.getOrPut(id) { InputConnectionHolder(id, type) }
}
