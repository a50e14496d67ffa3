package app.tracks

/**
 * Numbers tracks: reset starts the next track's id and forgets the name; advance names the
 * current track by its id.
 */
class TrackScope {
    @JvmField var trackId = 0
    @JvmField var language: String? = null

    fun reset() {
        // The first reset gives id 1, and advance then names the track "1".
        trackId++
        language = null
    }

    fun advance() {
        language = "$trackId"
    }
}
