// Stand-in for the error-reporting SDK's client reports (discard reasons, counters, recorder), written from this project's callers.
package io.sentry.clientreport

import io.sentry.DataCategory
import io.sentry.SentryEnvelopeItem
import java.util.Date

enum class DiscardReason(@JvmField val reason: String) {
    QUEUE_OVERFLOW("queue_overflow"), CACHE_OVERFLOW("cache_overflow"), RATELIMIT_BACKOFF("ratelimit_backoff"),
    NETWORK_ERROR("network_error"), SAMPLE_RATE("sample_rate"), BEFORE_SEND("before_send"), EVENT_PROCESSOR("event_processor");

    fun getReason() = reason
}

data class ClientReportKey(@JvmField val reason: String, @JvmField val category: String)

class DiscardedEvent(@JvmField val reason: String, @JvmField val category: String, @JvmField val quantity: Long)

class ClientReport(@JvmField val timestamp: Date, @JvmField val discardedEvents: List<DiscardedEvent>)

interface IClientReportRecorder {
    fun recordLostEnvelope(reason: DiscardReason, envelope: io.sentry.internal.debugmeta.c_2?)

    fun recordLostEnvelopeItem(reason: DiscardReason, envelopeItem: SentryEnvelopeItem?)

    fun recordLostEvent(reason: DiscardReason, category: DataCategory)

    fun recordLostEvent(reason: DiscardReason, category: DataCategory, count: Long)

    fun attachReportToEnvelope(envelope: io.sentry.internal.debugmeta.c_2): io.sentry.internal.debugmeta.c_2
}
