// Stand-in for the media player's transport stream extractor and section readers, written from this project's callers.
package ts

import android.util.SparseArray
import extractor.ExtractorOutput
import media.ParsableBytes
import media.TimestampAdjuster

interface SectionPayloadReader {
    fun init(adjuster: TimestampAdjuster, output: ExtractorOutput, idGenerator: TrackIdGenerator)
    fun consume(data: ParsableBytes)
}

class TrackIdGenerator

class SectionReader(@JvmField val reader: Any)

/** Section readers by packet id, and the count of program tables still to be read. */
class TsExtractor {
    @JvmField val readers = SparseArray<Any>()
    @JvmField var remainingTables = 0
}
