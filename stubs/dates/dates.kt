// Stand-in for the error-reporting SDK's date and hint helpers, written from this project's callers.
package dates

import io.sentry.Hint
import java.time.Instant
import java.util.Date

object DateParser {
    /** Parses an ISO-8601 UTC timestamp such as "2024-05-01T10:00:00.000Z". */
    @JvmStatic
    fun parseDate(text: String): Date = Date.from(Instant.parse(text))

    @JvmStatic
    fun dateFromMillis(millis: Long) = Date(millis)

    @JvmStatic
    fun createHint(hint: Any?) = Hint(hint)
}
