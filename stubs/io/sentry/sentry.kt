// Stand-in for the error-reporting SDK's core (options, logger, levels, envelopes, scope, hub, serializer), written from this project's callers.
package io.sentry

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import io.sentry.protocol.SentryId
import io.sentry.protocol.SentryTransaction
import io.sentry.clientreport.ClientReport
import java.io.OutputStream
import java.io.Reader
import java.io.Writer
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

enum class SentryLevel { DEBUG, INFO, WARNING, ERROR, FATAL }

interface ILogger {
    fun log(level: SentryLevel, message: String, vararg args: Any?)

    fun log(level: SentryLevel, message: String, throwable: Throwable?)

    fun log(level: SentryLevel, throwable: Throwable?, message: String, vararg args: Any?)

    fun isEnabled(level: SentryLevel?): Boolean
}

object NoOpLogger : ILogger {
    override fun log(level: SentryLevel, message: String, vararg args: Any?) {}

    override fun log(level: SentryLevel, message: String, throwable: Throwable?) {}

    override fun log(level: SentryLevel, throwable: Throwable?, message: String, vararg args: Any?) {}

    override fun isEnabled(level: SentryLevel?) = false
}

class SentryOptions {
    @JvmField var logger: ILogger = NoOpLogger
    @JvmField var diagnosticLevel = SentryLevel.DEBUG
    @JvmField var isDebug = false
    @JvmField var isAttachStacktrace = true
    @JvmField var flushTimeoutMillis = 15000L
    /**
     * This is a plain field that is read as it is set. The SDK's getter returns null for an empty
     * path and otherwise adds a folder named from the DSN's hash.
     */
    @JvmField var cacheDirPath: String? = null
    @JvmField var spotlightConnectionUrl: String? = null
    @JvmField var serializer = JsonSerializer()
}

/** Reads and writes the SDK's JSON with gson; a [SentryId] is written as its 32-character string. */
class JsonSerializer {
    /**
     * Gson names the JSON fields after the Kotlin fields, for example discardedEvents, and writes
     * dates in its own default format. The SDK's serializer writes each type through that type's
     * own writer, with names such as discarded_events.
     */
    private val gson: Gson = GsonBuilder().registerTypeAdapter(SentryId::class.java, object : TypeAdapter<SentryId>() {
        override fun write(out: JsonWriter, value: SentryId?) { out.value(value?.toString()) }

        override fun read(reader: JsonReader) = SentryId(reader.nextString())
    }).create()

    fun e(value: Any?, writer: Writer) { gson.toJson(value, writer); writer.flush() }

    /**
     * Malformed JSON makes gson throw here. The SDK's deserialize instead logs the error and
     * returns null.
     */
    fun <T> deserialize(reader: Reader, clazz: Class<T>): T? = gson.fromJson(reader, clazz)

    /** Writes [envelope] in the envelope format: header line, then per item a header line and its payload line. */
    fun f(envelope: io.sentry.internal.debugmeta.c_2, stream: OutputStream) {
        stream.write((gson.toJson(envelope.E) + "\n").toByteArray())
        for (item in envelope.F as Iterable<*>) {
            item as SentryEnvelopeItem
            stream.write((gson.toJson(item.header) + "\n").toByteArray())
            stream.write(item.data)
            stream.write("\n".toByteArray())
        }
        stream.flush()
    }
}

class SentryEnvelopeHeader(@JvmField val eventId: SentryId?, @JvmField val sdkVersion: io.sentry.protocol.r_2?, @JvmField val traceContext: Any?)

enum class SentryItemType { Event, Session, Transaction, UserFeedback, Profile, Statsd, Attachment, CheckIn, ReplayVideo, ClientReport }

class SentryEnvelopeItemHeader(@JvmField val type: SentryItemType, @JvmField val length: Int)

class SentryEnvelopeItem(@JvmField val header: SentryEnvelopeItemHeader, @JvmField val data: ByteArray) {
    fun getClientReport(serializer: JsonSerializer): ClientReport? =
        if (header.type == SentryItemType.ClientReport) serializer.deserialize(data.inputStream().reader(), ClientReport::class.java) else null

    fun getTransaction(serializer: JsonSerializer): SentryTransaction? =
        if (header.type == SentryItemType.Transaction) serializer.deserialize(data.inputStream().reader(), SentryTransaction::class.java) else null

    companion object {
        @JvmStatic
        fun fromClientReport(serializer: JsonSerializer, clientReport: ClientReport): SentryEnvelopeItem {
            val out = java.io.StringWriter()
            serializer.e(clientReport, out)
            val bytes = out.toString().toByteArray()
            return SentryEnvelopeItem(SentryEnvelopeItemHeader(SentryItemType.ClientReport, bytes.size), bytes)
        }
    }
}

enum class DataCategory(@JvmField val category: String) {
    Default("default"), Error("error"), Session("session"), Attachment("attachment"), Monitor("monitor"), Profile("profile"),
    MetricBucket("metric_bucket"), Transaction("transaction"), Replay("replay"), Span("span"), UserReport("user_report");

    fun getCategory() = category
}

/** A hint handed to the hub with a captured event; [f] carries the replay recording. */
class Hint(@JvmField val hint: Any?) {
    @JvmField var f: Any? = null
}

/** The hub: records what it is asked to flush, end and capture. */
open class H_2 {
    @JvmField var flushTimeoutMillis = -1L
    @JvmField var sessionEnded = false
    @JvmField val replays = CopyOnWriteArrayList<Pair<Any?, Hint>>()

    open fun l(timeoutMillis: Long) { flushTimeoutMillis = timeoutMillis }

    open fun s() { sessionEnded = true }

    open fun v(event: Any?, hint: Hint) { replays.add(event to hint) }
}

object B_2 {
    @JvmField val a = H_2()
}

interface N_2

class PropagationContext {
    @JvmField var sentryId = SentryId()
    @JvmField var traceContext = R1_2()
}

/** The scope: what it holds and the callbacks it was given. */
class J0_2 : N_2 {
    @JvmField var a: Any? = null
    @JvmField var d: Any? = null
    @JvmField var e: Any? = null
    @JvmField var f: Any? = null
    @JvmField var transaction: Any? = null
    @JvmField var replayId = SentryId.EMPTY_ID
    @JvmField var s = PropagationContext()
    @JvmField val g = CopyOnWriteArrayList<String>()
    @JvmField val breadcrumbs = CopyOnWriteArrayList<Any?>()
    @JvmField val i = ConcurrentHashMap<String, String>()
    @JvmField val j = ConcurrentHashMap<String, Any>()
    @JvmField val k = CopyOnWriteArrayList<Any?>()
    @JvmField val r = CopyOnWriteArrayList<Any?>()
    @JvmField val callbacks = CopyOnWriteArrayList<Any?>()

    fun a() = breadcrumbs.clear()

    fun b() { transaction = null }

    fun c(id: SentryId) { replayId = id }

    fun e(callback: Any?) { callbacks.add(callback) }
}

interface c0_2 {
    fun f(scope: N_2)
}

interface K0 {
    fun createEmpty(): Any?
}

class U0_2

class c_2(@JvmField val a: Int)

enum class D1_2 { SESSION, BUFFER }

class ReplayRecording(@JvmField var F: List<Any?>? = null)

class k1(@JvmField var G: Any? = null)

class R1_2(@JvmField val value: String = java.util.UUID.randomUUID().toString().replace("-", "").substring(0, 16))

class P1_2(@JvmField val traceId: SentryId, @JvmField val spanId: R1_2, @JvmField val operation: String, @JvmField val parentSpanId: R1_2?, @JvmField val samplingDecision: Any?) {
    @JvmField var M: String? = null
}

class T1_2

/** Accepts the file names ending in [suffix]. */
class n_2(@JvmField val suffix: String) {
    fun b(name: String) = name.endsWith(suffix)
}

/** Client report storage: [F] lazily builds one counter per reason and category; [a] records what it is handed. */
class h1_2 {
    @JvmField val F = io.sentry.util.c_2(app.dispatch3.Dispatcher(0))
    @JvmField var received: Any? = null

    fun a(value: Any?) { received = value }
}

class SpotlightIntegration(@JvmField val E: SentryOptions?, @JvmField val F: ILogger) {
    companion object {
        @JvmStatic
        fun b(url: String): HttpURLConnection = (URL(url).openConnection() as HttpURLConnection).apply {
            requestMethod = "POST"
            doOutput = true
            setRequestProperty("Content-Encoding", "gzip")
            setRequestProperty("Content-Type", "application/x-sentry-envelope")
            setRequestProperty("Accept", "application/json")
            setRequestProperty("Connection", "close")
            connect()
        }

        @JvmStatic
        fun a(connection: HttpURLConnection) {
            try { connection.inputStream.close() } catch (ignored: java.io.IOException) {} finally { connection.disconnect() }
        }
    }
}
