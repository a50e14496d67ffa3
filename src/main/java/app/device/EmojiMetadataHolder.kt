package app.device

import android.content.Context
import android.graphics.Typeface
import android.net.ConnectivityManager
import io.sentry.ILogger
import io.sentry.SentryLevel

/** The emoji font's typeface with the metadata parsed from its file. */
class EmojiMetadataHolder(@JvmField val typeface: Typeface, @JvmField val metadata: Any?) {
    companion object {
        /** The system connectivity service, or null (logged) when the context has none. */
        @JvmStatic
        fun getConnectivityManager(context: Context, logger: ILogger): ConnectivityManager? {
            // A nullable cast: a missing service gives null, but a service of another type throws
            // ClassCastException.
            val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
            if (manager == null) logger.log(SentryLevel.INFO, "ConnectivityManager is null and cannot check network status")
            // Callers must handle null; a missing service is only logged at INFO, never thrown.
            return manager
        }
    }
}
