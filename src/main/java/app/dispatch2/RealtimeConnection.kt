package app.dispatch2

import java.util.Date
import java.util.concurrent.Executor

/** A realtime config stream: starts only when enabled, waits out its backoff, then opens with an id and a token. */
class RealtimeConnection(@JvmField val installations: Any?, @JvmField val executor: Executor) {
    @JvmField val metadata = Metadata()
    @JvmField var enabled = true
    @JvmField var inBackground = false
    @JvmField var inProgress = false
    @JvmField var retries = 0
    @JvmField var installationId: String? = null
    @JvmField var authToken: String? = null

    /**
     * A start needs the stream enabled, in the foreground and with no attempt running.
     */
    fun canStart(): Boolean = enabled && !inBackground && !inProgress

    fun retryLater() {
        // Counts failed starts; CompletionHandler calls this after clearing inProgress.
        retries++
    }

    /** Records the credentials and marks the stream as running. */
    fun open(id: String, token: String) {
        installationId = id
        authToken = token
        inProgress = true
    }

    class Metadata {
        /**
         * Date(0) puts the retry time at the epoch, so a new connection has no backoff to wait
         * out.
         */
        @JvmField var backoff = Backoff(Date(0L))
        fun backoff(): Backoff = backoff
    }

    class Backoff(@JvmField val retryAfter: Date)
}
