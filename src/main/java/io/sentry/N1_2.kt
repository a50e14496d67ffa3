package io.sentry

import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.os.Handler
import android.util.LongSparseArray
import android.view.Choreographer
import android.view.View

import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.s
import androidx.work.ForegroundInfo
import androidx.work.ListenableWorker
import androidx.work.impl.workers.ConstraintTrackingWorker

import analytics.EventAction
import app.AppInstance
import async.PendingFuture
import audio.AudioEvent
import audio.AudioRenderer
import audio.DispatchTask
import callback.IntCallback
import config.RemoteConfigMapper
import events.AudioEventDispatcher
import executor.OrderedExecutor
import foreground.ForegroundInfoTask
import future.CancelledState
import future.ResultFuture
import holder.ValueHolder
import io.flutter.plugins.firebase.messaging.FlutterFirebaseMessagingBackgroundService
import io.sentry.android.core.AppLifecycleIntegration
import io.sentry.android.core.SentryPerformanceProvider
import io.sentry.android.core.TempSensorBreadcrumbsIntegration
import listener.StateListener
import mediautil.DebugUtil
import mediautil.ValueProvider
import player.HolderSnapshot
import player.PendingMessage
import player.PlaybackFailure
import player.PlayerListener
import player.PlayerState
import player.PlaylistTimeline
import player.ResourceSession
import result.RetryResult
import results.ResultListener
import sparse.SparseEntryHandler
import sparse.SparseEntryOwner
import subscription.Subscription
import tagging.ViewTagConfig
import task.CompletionSource
import tracker.StateTracker
import wrapper.RendererWrapper

import java.util.concurrent.CountDownLatch
import java.util.concurrent.Future
import java.util.concurrent.atomic.AtomicBoolean
import java.util.zip.GZIPOutputStream

/**
 * Dispatches on E: each branch casts F and G to the types it expects, so a constructor call must
 * pair E with matching operands, or run() throws ClassCastException. Any E above 28 takes the else
 * branch.
 */
class N1_2(
    @JvmField val F: Any?,
    @JvmField val E: Int,
    @JvmField val G: Any?,
) : Runnable {
    constructor(options: SentryOptions) : this(B_2.a, 0, options)
    constructor(integration: AppLifecycleIntegration) : this(B_2.a, 3, integration)

    private fun startTempSensorIntegration() {
        (F as TempSensorBreadcrumbsIntegration).let { integration ->
            synchronized(integration.J) {
                // The flag is read and acted on under J, so the check and the call happen as one
                // step for every thread locking J.
                if (!integration.I) {
                    integration.a(G as SentryOptions)
                }
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun setWorkerResult() {
        (F as ConstraintTrackingWorker).let { worker ->
            val innerFuture = G as PendingFuture<ListenableWorker.Result>
            synchronized(worker.F) {
                // When G is set, H completes with a RetryResult instead of following the inner
                // future. Both paths run under F.
                if (worker.G) {
                    worker.H.set(RetryResult())
                } else {
                    worker.H.setFuture(innerFuture)
                }
            }
        }
    }

    private fun deliverMessage() {
        (G as PendingMessage).let { message ->
            try {
                // Briefly takes the message's monitor before delivery.
                synchronized(message) {
                }
                try {
                    message.target.handle(message.type, message.payload)
                } finally {
                    // Runs even when handle throws, so the message is always marked processed.
                    message.markProcessed(true)
                }
            } catch (e: PlaybackFailure) {
                DebugUtil.logError("ExoPlayerImplInternal", "Unexpected error delivering message on external thread.", e)
                // Only PlaybackFailure is caught here. It is logged and rethrown wrapped, so the
                // failure still reaches the thread running this task.
                throw RuntimeException(e)
            }
        }
    }

    override fun run() {
        @Suppress("UNCHECKED_CAST")
        when (E) {
            0 -> {
                (F as H_2).let { queue ->
                    val flushTimeoutMillis = (G as SentryOptions).flushTimeoutMillis
                    queue.l(flushTimeoutMillis)
                }
            }

            1 -> {
                (G as io.sentry.internal.debugmeta.c_2).let { envelope ->
                    (F as SpotlightIntegration).let { spotlight ->
                        try {
                            // Missing options throws here; the outer catch logs it and nothing is
                            // sent.
                            val options = spotlight.E
                                ?: throw IllegalArgumentException("SentryOptions are required to send envelopes.")
                            val connection =
                                SpotlightIntegration.b(
                                    options.spotlightConnectionUrl ?: if (io.sentry.util.e_2.a) {
                                        "http://10.0.2.2:8969/stream"
                                    } else {
                                        "http://localhost:8969/stream"
                                    },
                                )

                            try {
                                // The inner use closes the gzip stream first, writing its trailer
                                // before the connection stream closes.
                                connection.outputStream.use { outputStream ->
                                    GZIPOutputStream(outputStream).use { gzip ->
                                        options.serializer.f(envelope, gzip)
                                    }
                                }
                            } catch (e: Throwable) {
                                spotlight.F.log(SentryLevel.ERROR, "An exception occurred while submitting the envelope to the Sentry server.", e)
                            } finally {
                                // Runs even after a failed write. An exception from reading the
                                // response code is logged by the outer catch.
                                val response = connection.responseCode
                                spotlight.F.log(SentryLevel.DEBUG, "Envelope sent to spotlight: %d", response)
                                SpotlightIntegration.a(connection)
                            }
                        } catch (e: Exception) {
                            spotlight.F.log(SentryLevel.ERROR, "An exception occurred while creating the connection to spotlight.", e)
                        }
                    }
                }
            }

            2 -> {
                (F as io.sentry.android.core.a_2).let { profilingTraceData ->
                    val provider = G as io.sentry.transport.f_2
                    // L is written before M is cleared, so code that sees M false also sees the
                    // new L.
                    profilingTraceData.L = provider.c()
                    profilingTraceData.M.set(false)
                }
            }

            3 -> {
                (G as AppLifecycleIntegration).a(F as H_2)
            }

            4 -> {
                (F as io.sentry.android.core.U_2).let { transportFactory ->
                    val closed = G as AtomicBoolean
                    // The compareAndSet lets this block run at most once per AtomicBoolean,
                    // however often it is posted.
                    if (closed.compareAndSet(false, true)) {
                        val provider: SentryPerformanceProvider = transportFactory.H
                        synchronized(provider) {
                            val metrics = io.sentry.android.core.performance.e_2.c()
                            metrics.H.f()
                            metrics.G.f()
                            val application: Application? = provider.F
                            if (application != null) {
                                val lifecycleCallbacks = provider.G
                                // Unregisters only when both the application and the callbacks are
                                // present.
                                if (lifecycleCallbacks != null) {
                                    application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks)
                                }
                            }
                        }
                    }
                }
            }

            5 -> {
                startTempSensorIntegration()
            }

            6 -> {
                (F as io.sentry.android.core.internal.util.m_2).let { metricsCollector ->
                    try {
                        // Choreographer.getInstance throws on a thread without a Looper. The error
                        // is logged and N is left as it was.
                        metricsCollector.N = Choreographer.getInstance()
                    } catch (e: Throwable) {
                        (G as ILogger).log(SentryLevel.ERROR, "Error retrieving Choreographer instance. Slow and frozen frames will not be reported.", e)
                    }
                }
            }

            7 -> {
                (F as io.sentry.cache.f_2).let { scopeCache ->
                    scopeCache.p("replay.json", G as io.sentry.protocol.SentryId)
                }
            }

            8 -> {
                (F as io.sentry.cache.f_2).let { scopeCache ->
                    val user = G as io.sentry.protocol.E_2?
                    if (user == null) {
                        // A null user deletes the cached file instead of writing one.
                        io.sentry.cache.CacheUtils.a(scopeCache.a, ".scope-cache", "user.json")
                    } else {
                        scopeCache.p("user.json", user)
                    }
                }
            }

            9 -> {
                (F as io.sentry.cache.f_2).let { scopeCache ->
                    scopeCache.p("contexts.json", G as io.sentry.protocol.c_2)
                }
            }

            10 -> {
                (F as io.sentry.cache.f_2).let { scopeCache ->
                    scopeCache.p("breadcrumbs.json", G as Collection<*>)
                }
            }

            11 -> {
                (F as io.sentry.cache.f_2).let { scopeCache ->
                    val transactionId = G as String?
                    if (transactionId == null) {
                        // A null id deletes the cached file instead of writing one.
                        io.sentry.cache.CacheUtils.a(scopeCache.a, ".scope-cache", "transaction.json")
                    } else {
                        scopeCache.p("transaction.json", transactionId)
                    }
                }
            }

            12 -> {
                (F as io.sentry.cache.f_2).let { scopeCache ->
                    val task = G as Runnable
                    // Failures are logged and not rethrown, so one failed write does not stop the
                    // caller.
                    try {
                        task.run()
                    } catch (e: Throwable) {
                        scopeCache.a.logger.log(SentryLevel.ERROR, "Serialization task failed", e)
                    }
                }
            }

            13 -> {
                (F as OrderedExecutor).let { executor ->
                    val task = G as Runnable
                    try {
                        task.run()
                    } finally {
                        // Runs even when the task throws, so the executor moves on to the next
                        // task; the exception still propagates.
                        executor.scheduleNext()
                    }
                }
            }

            14 -> {
                (G as StateTracker<Any?>).let { tracker ->
                    (F as List<StateListener<Any?>>).forEach { it.onStateChanged(tracker.currentState) }
                }
            }

            15 -> {
                (F as ForegroundInfoTask).let { worker ->
                    val metadataFuture = G as ResultFuture<ForegroundInfo>
                    // If the worker's future is already cancelled, this future is cancelled too
                    // instead of being chained.
                    if (worker.future.value is CancelledState) {
                        metadataFuture.cancel(true)
                    } else {
                        metadataFuture.setFuture(worker.worker.foregroundInfoAsync)
                    }
                }
            }

            16 -> {
                (F as SparseEntryOwner).let { owner ->
                    val entries = G as LongSparseArray<*>
                    SparseEntryHandler.handle(owner, entries)
                }
            }

            17 -> {
                setWorkerResult()
            }

            18 -> {
                (F as String).let { appName ->
                    val future = G as CompletionSource<Void?>
                    try {
                        val app = AppInstance.getInstance(appName)
                        // An IllegalStateException from delete is ignored and the result is still
                        // set. Any other exception, including from getInstance, fails the future.
                        try {
                            app.delete()
                        } catch (e: IllegalStateException) {
                        }
                        future.setResult(null)
                    } catch (e: Exception) {
                        future.setException(e)
                    }
                }
            }

            19 -> {
                (F as ValueProvider).let { provider ->
                    provider.currentValue().let { value ->
                        (G as IntCallback).onValue(value)
                    }
                }
            }

            20 -> {
                ((G as Bitmap).let { PlayerView.a(F as PlayerView, it) })
            }

            21 -> {
                (F as RemoteConfigMapper).let { mapper ->
                    val future = G as CompletionSource<Void?>
                    try {
                        val map = mapper.registrations as HashMap<*, *>
                        // If a cancel throws, the loop stops, the map is not cleared, and the
                        // future fails.
                        for (subscription in map.values as Collection<Subscription>) {
                            subscription.cancel()
                        }
                        map.clear()
                        future.setResult(null)
                    } catch (e: Exception) {
                        future.setException(e)
                    }
                }
            }

            22 -> {
                (F as ResultListener).let { listener ->
                    listener.onResults(G as ArrayList<*>)
                }
            }

            23 -> {
                (F as ViewTagConfig).let { config ->
                    val views = G as Array<View>
                    // A key of -1 means that tag is skipped. Each view gets its own nanoTime
                    // reading.
                    if (config.timestampTagKey != -1) {
                        for (v in views) {
                            v.setTag(config.timestampTagKey, System.nanoTime())
                        }
                    }

                    if (config.clearedTagKey != -1) {
                        for (v in views) {
                            v.setTag(config.clearedTagKey, null)
                        }
                    }
                }
            }

            24 -> {
                FlutterFirebaseMessagingBackgroundService.M.q(F as Intent, G as CountDownLatch)
            }

            25 -> {
                (F as ResourceSession).let { session ->
                    val messageData = G as s
                    // Each update subtracts its operation count, and state is applied only when
                    // the count reaches zero. For example, 3 pending minus 2 leaves 1 and nothing
                    // is applied; a later update of 1 brings it to 0 and applies.
                    session.pendingOperationCount = session.pendingOperationCount - messageData.b
                    val processedMessageCount = session.pendingOperationCount
                    // The discontinuity flag and reason persist across partial updates until the
                    // state is applied.
                    if (messageData.d) {
                        session.pendingDiscontinuityReason = messageData.e
                        session.hasPendingDiscontinuity = true
                    }
                    if (processedMessageCount == 0) {
                        val timeline = (messageData.f as PlayerState).timeline
                        // Going from a non-empty timeline to an empty one resets masking to index
                        // -1 at position 0.
                        if (!session.currentState.timeline.isEmpty() && timeline.isEmpty()) {
                            session.maskingIndex = -1
                            session.maskingPositionMs = 0L
                        }

                        if (!timeline.isEmpty()) {
                            val timelines = (timeline as PlaylistTimeline).timelines
                            // Per-holder timelines are assigned by index, so checkState requires
                            // the two counts to match first.
                            val isCorrectSize = timelines.size == session.holderSnapshots.size
                            DebugUtil.checkState(isCorrectSize)
                            for (i in timelines.indices) {
                                (session.holderSnapshots[i] as HolderSnapshot).timeline = timelines[i]
                            }
                        }
                        // Stays at this initial value unless a period or position change is
                        // detected below.
                        var positionDiscontinuity = -9223372036854775807L
                        var hasTimelineChange = false
                        if (session.hasPendingDiscontinuity) {
                            hasTimelineChange =
                                (messageData.f as PlayerState).periodId != session.currentState.periodId ||
                                (messageData.f as PlayerState).requestedPositionUs != session.currentState.positionUs
                            if (hasTimelineChange) {
                                // Empty timelines and ad periods use the requested position as is.
                                // Otherwise it is offset by the period's position in its window:
                                // 2_000_000 plus a request of 500_000 gives 2_500_000.
                                positionDiscontinuity = if (timeline.isEmpty() || (messageData.f as PlayerState).periodId.isAd()) {
                                    (messageData.f as PlayerState).requestedPositionUs
                                } else {
                                    val mediaPeriodId = (messageData.f as PlayerState).periodId
                                    val startPositionUs = (messageData.f as PlayerState).requestedPositionUs
                                    timeline.getPeriodByUid(mediaPeriodId.periodUid, session.scratchPeriod)
                                    val windowPositionUs =
                                        session.scratchPeriod.positionInWindowUs

                                    windowPositionUs + startPositionUs
                                }
                            }
                        }
                        // Cleared before applyState, so the next batch starts without a pending
                        // discontinuity.
                        session.hasPendingDiscontinuity = false
                        session.applyState(
                            messageData.f as PlayerState,
                            1,
                            hasTimelineChange,
                            session.pendingDiscontinuityReason,
                            positionDiscontinuity,
                            -1,
                            false,
                        )
                    }
                }
            }

            26 -> {
                deliverMessage()
            }

            27 -> {
                (F as ValueHolder).let { receiver ->
                    (G as h1_2).a(receiver.value)
                }
            }

            28 -> {
                (F as AudioEventDispatcher).let { dispatcher ->
                    val errorCode = G as String
                    val listener = dispatcher.listener as PlayerListener
                    listener.owner.eventCollector.let { collector ->
                        val eventTime = collector.readingEventTime()
                        collector.sendEvent(
                            eventTime,
                            1012,
                            EventAction(eventTime, errorCode, 13),
                        )
                    }
                }
            }

            else -> {
                (F as RendererWrapper).let { wrapper ->
                    val dispatcher = (wrapper.renderer as AudioRenderer)
                        .eventDispatcher

                    // With no handler, the event is dropped.
                    val handler = dispatcher.handler as Handler?
                    if (handler != null) {
                        val event = G as AudioEvent
                        handler.post(DispatchTask(dispatcher, event, 1))
                    }
                }
            }
        }
    }
}
