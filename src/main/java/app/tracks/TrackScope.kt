package app.tracks

/** Numbers tracks: each advance moves to the next id and names it; reset forgets the name. */
class TrackScope {
    @JvmField var trackId = 0
    @JvmField var language: String? = null

    fun reset() {
        language = null
    }

    fun advance() {
        trackId++
        language = "$trackId"
    }
}
