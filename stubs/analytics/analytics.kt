// Stand-in for the analytics SDKs' connectors, measurement service, uploader and event types, written from this project's callers.
package analytics

import android.os.Bundle
import java.time.Clock

interface AnalyticsConnector

/** Keeps each logged event as (origin, name, params). */
class AnalyticsConnectorImpl : AnalyticsConnector {
    @JvmField val events = ArrayList<Triple<String, String, Bundle>>()

    /**
     * Keeps every event as given, with no check, unlike the real connector, which drops events
     * whose origin, name or params it does not allow and passes the rest on to the measurement
     * SDK.
     */
    fun logEvent(origin: String, name: String, params: Bundle) {
        events.add(Triple(origin, name, params))
    }
}

interface AnalyticsListener

interface EventReceiver {
    fun onEvent(params: Bundle, name: String)
}

class EventTime(@JvmField val realtimeMs: Long, @JvmField val period: Any?)

class EventAction(@JvmField val eventTime: EventTime, @JvmField val value: String, @JvmField val kind: Int)

typealias ResourceRequestManager = requests.ResourceRequestManager

/** Lines written to one log level. */
class LogChannel {
    @JvmField val messages = ArrayList<String>()

    fun log(message: String) {
        messages.add(message)
    }

    fun logValue(message: String, value: Any?) = log("$message $value")

    fun logPair(first: Any?, second: Any?, message: String) = log("$message $first $second")
}

class EventLog {
    @JvmField val debugLog = LogChannel()
    @JvmField val verbose = LogChannel()
    @JvmField val warnings = LogChannel()
    @JvmField val errors = LogChannel()
}

/** Logs events as (timestamp, params, origin, name). */
class EventLogger {
    @JvmField val events = ArrayList<List<Any>>()

    fun logEvent(timestamp: Long, params: Bundle, origin: String, name: String) {
        events.add(listOf(timestamp, params, origin, name))
    }
}

class BooleanPref {
    @JvmField var value = false

    fun store(value: Boolean) {
        this.value = value
    }
}

class LongPref {
    @JvmField var value = 0L

    fun read(): Long = value

    fun write(value: Long) {
        this.value = value
    }
}

class Preferences {
    @JvmField val backgroundMarker = BooleanPref()
}

/** Checks that a call runs on [workerThread] once one is set. */
class WorkerScheduler {
    @JvmField var workerThread: Thread? = null

    /**
     * Passes on any thread while no worker thread is set, whereas the real scheduler's check fails
     * with this message whenever it is called off its worker thread.
     */
    fun assertOnWorkerThread() = check(workerThread == null || Thread.currentThread() === workerThread) { "Call expected from worker thread" }
}

class DelayedTask {
    @JvmField var cancelled = false

    fun cancel() {
        cancelled = true
    }
}

/** The running session; finishing it records the last elapsed time. */
class SessionTimer {
    @JvmField var pending: Any? = DelayedTask()
    @JvmField var finishedAfter = -1L

    fun finishSession(forceLog: Boolean, scheduled: Boolean, elapsedMillis: Long): Boolean {
        finishedAfter = elapsedMillis
        return true
    }
}

object FeatureFlags {
    @JvmField val backgroundTimestamp = "backgroundTimestamp"
}

class ServiceConfig {
    @JvmField var environment: String? = null
    @JvmField var skipSessionTimer = false
    @JvmField val enabledFlags = HashSet<String>()

    fun skipsSessionTimer(): Boolean = skipSessionTimer

    fun isEnabled(packageName: String?, flag: String): Boolean = flag in enabledFlags
}

/** Whether the app may use the measurement service; state 1 is eligible. */
class Eligibility {
    @JvmField var initialized = true
    @JvmField var state = 0L

    fun checkReady() = check(initialized) { "Not initialized" }

    fun eligibilityState(): Long = state
}

class MeasurementService(@JvmField val config: ServiceConfig, @JvmField val eligibility: Eligibility) {
    @JvmField var triggerRegistrar: Runnable? = null
    @JvmField val serviceLog = EventLog()

    companion object {
        // These helpers throw IllegalArgumentException through requireNotNull on null, where the
        // measurement service's own checks throw IllegalStateException with the same messages.
        @JvmStatic fun requireReady(value: Any?) = requireNotNull(value) { "Component not created" }

        @JvmStatic fun requirePresent(value: Any?) = requireNotNull(value) { "Component not created" }

        @JvmStatic fun requireLogger(value: Any?) = requireNotNull(value) { "Logger not created" }
    }
}

/** Runs [subject] on its own thread. */
class MeasurementTask(@JvmField val kind: Int) : Runnable {
    @JvmField var subject: Any? = null

    override fun run() = (subject as Runnable).run()
}

/** Tracks the app going to the background for [service]. */
class LifecycleMonitor(@JvmField val service: Any?) {
    @JvmField val scheduler = WorkerScheduler()
    @JvmField val log = EventLog()
    @JvmField val prefs = Preferences()
    @JvmField val sessionTimer = SessionTimer()
    @JvmField val logger = EventLogger()
    @JvmField var backgrounded = false

    fun ensureOnWorker() = scheduler.assertOnWorkerThread()

    fun eventLog(): EventLog = log

    fun preferences(): Preferences = prefs

    fun eventLogger(): EventLogger = logger
}

class BackgroundTransition(@JvmField val host: Host, @JvmField val elapsedMillis: Long, @JvmField val timestampMillis: Long) {
    class Host(@JvmField val F: Any?)
}

/** The upload service; its parts count themselves in [expectedCount] when made and in [initializedCount] when set up. */
class MeasurementUploader(@JvmField val environment: String?) {
    @JvmField val scheduler = WorkerScheduler()
    @JvmField val config = ServiceConfig()
    @JvmField val log = EventLog()
    @JvmField var networkWatcher: NetworkWatcher? = null
    lateinit var localStore: LocalStore
    lateinit var uploadState: UploadState
    @JvmField var eventBatcher: EventBatcher? = null
    @JvmField var sessionTracker: SessionTracker? = null
    @JvmField var auditLog: AuditLog? = null
    @JvmField var uploadTrigger: UploadTrigger? = null
    @JvmField var expectedCount = 0
    @JvmField var initializedCount = 0
    @JvmField var initialized = false
    @JvmField var processedRuns = 0

    fun scheduler(): WorkerScheduler = scheduler

    fun serviceConfig(): ServiceConfig = config

    fun serviceLog(): EventLog = log

    fun clock(): Clock = Clock.systemUTC()

    fun processPending() {
        processedRuns++
    }

    companion object {
        @JvmStatic fun requireStarted(value: Any?) = requireNotNull(value) { "Upload Component not created" }
    }
}

open class UploadComponent(@JvmField val uploader: MeasurementUploader) {
    init {
        uploader.expectedCount++
    }

    protected fun markInitialized() {
        uploader.initializedCount++
    }
}

class NetworkWatcher(@JvmField val uploader: MeasurementUploader)

class LocalStore(uploader: MeasurementUploader) : UploadComponent(uploader) {
    @JvmField var databaseReady = false

    fun initialize() = markInitialized()

    fun prepareDatabase() {
        databaseReady = true
    }
}

class UploadState(uploader: MeasurementUploader) : UploadComponent(uploader) {
    @JvmField val firstRunTime = LongPref()

    fun start() = markInitialized()
}

class EventBatcher(uploader: MeasurementUploader) : UploadComponent(uploader) {
    fun setUp() = markInitialized()
}

class SessionTracker(uploader: MeasurementUploader, @JvmField val kind: Int) : UploadComponent(uploader) {
    fun begin() = markInitialized()
}

class AuditLog(uploader: MeasurementUploader) : UploadComponent(uploader) {
    fun open() = markInitialized()
}

class UploadTrigger(@JvmField val uploader: MeasurementUploader)
