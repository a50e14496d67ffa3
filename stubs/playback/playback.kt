// Stand-in for a media player's playback error, written from this project's callers.
package playback

class PlaybackError(@JvmField val type: Int, cause: Throwable?, @JvmField val errorCode: Int) : Exception(cause)
