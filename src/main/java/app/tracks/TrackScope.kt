package app.tracks

/** Generates track ids: each advance moves to the next id; the language names the current one. */
class TrackScope(private val firstId: Int = 0) {
    @JvmField var trackId = firstId - 1

    val language: String get() = "$trackId"

    fun reset() {
        trackId = firstId - 1
    }

    fun advance() {
        trackId++
    }
}
