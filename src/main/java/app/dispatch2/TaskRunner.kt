/*
 * Dispatches one Runnable over many unrelated jobs. The constructor captures three untyped values
 * and a case number, and run() casts those values to the types that case expects, then hands them
 * to the matching collaborator. The cases cover personalization analytics logging, forwarding
 * media and resource events to request managers, Firebase plugin calls that settle a
 * CompletionSource, replay capture and serialization, fragment and view transition steps, and
 * surface synchronization. Two cases delegate to private helpers: one sets up the emoji font and
 * one finishes a scheduled job. No state lives between runs beyond the four constructor values.
 */
package app.dispatch2

import analytics.AnalyticsConnector
import analytics.AnalyticsConnectorImpl
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Rect
import android.os.Bundle
import android.util.Pair
import android.view.KeyEvent
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.D0_2
import androidx.fragment.app.e_2
import androidx.fragment.app.l_2
import androidx.fragment.app.y0_2
import collect.InputConnectionHolder
import collect.ListSource
import com.google.android.gms.internal.measurement.O1_2
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.i_2
import app.device.ChannelHandler
import image.picker.ImageResizer
import compat.SyncGroups
import core.FirebaseAppInfo
import core.FirebaseAppRegistry
import crashlytics.CrashlyticsController
import drawing.DrawTask
import app.tasks.EmojiInitConfig
import errors.ErrorHolder
import errors.ErrorListener
import events.ListenerHolder
import firebase.FirebaseApp
import fontload.EmojiFontCallbackWrapper
import fontload.FontRequestWorker
import fontload.FontRequestWorker2
import fontprovider.FontProviderLookup
import graphics.SurfaceControlCompat
import http.HttpCallback
import http.HttpRequest
import http.HttpResponse
import inject.Provider
import io.flutter.plugins.firebase.core.FlutterFirebasePluginRegistry
import io.intercom.android.sdk.overlay.OverlayPresenter
import io.sentry.ReplayRecording
import io.sentry.J0_2
import io.sentry.P1_2
import io.sentry.R1_2
import io.sentry.android.replay.ReplayCache
import io.sentry.android.replay.t_2
import io.sentry.android.replay.u_2
import io.sentry.android.replay.util.b_2
import io.sentry.android.replay.viewhierarchy.d_2
import io.sentry.cache.f_2
import io.sentry.flutter.SentryFlutterReplayRecorder
import io.sentry.internal.debugmeta.c_2
import java.io.BufferedWriter
import java.io.IOException
import java.io.StringWriter
import java.util.Objects
import java.util.concurrent.Callable
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executor
import java.util.concurrent.Future
import java.util.concurrent.ThreadPoolExecutor
import jobs.JobListener
import jobs.JobScheduler
import jobs.JobWorkerInfo
import json.JsonUtils
import keys.Coordinates
import listeners.CompletionListener
import loading.EmojiInitCallback
import logging.Logger
import mapping.RemoteConfigMapper
import media.EventListener
import media.LoadInfo
import media.PeriodId
import player.ResourceItem
import player.TimelinePeriod
import queue.ResourceBinder
import remoteconfig.ArmAssignmentTask
import remoteconfig.RemoteConfigProvider
import requests.RequestTask
import requests.ResourceRequestManager
import runnables.SimpleTask
import session.ResourceRecord
import session.ResourceSession
import session.ResourceStarter
import session.SurfaceListener
import store.JobStore
import support.KeyEventForwarder
import support.SizedMap
import sync.SurfaceSession
import tasks.CompletionSource
import tasks.TaskSource
import util.Checks
import window.WindowEvent

/** Runs one of several small tasks, chosen by [caseId], on its three captured values. */
class TaskRunner(
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val caseId: Int
) : Runnable {

    /**
     * Each branch assumes first, second and third hold exactly the types it casts them to. A
     * mismatch throws ClassCastException out of run(), unless the cast sits inside that branch's
     * try block.
     */
    override fun run() {
        when (caseId) {
            0 -> {
                val assignmentTask = first as ArmAssignmentTask
                val experiment = second as String
                val payloads = third as CountDownTask
                val armsState = assignmentTask.state
                // Without an analytics connector there is nowhere to log, so the branch exits
                // before it reads the payloads or touches the shared arms map.
                val analyticsConnector = (armsState.connectorProvider as Provider<*>).get() as AnalyticsConnector?
                if (analyticsConnector == null) {
                    return
                }
                val configuration = payloads.choices
                // Both the choices and the values JSON must be non-empty. An empty object on
                // either side ends the case without logging anything.
                if (configuration.length() >= 1) {
                    val armValues = payloads.values
                    if (armValues.length() >= 1) {
                        val payload = configuration.optJSONObject(experiment)
                        if (payload != null) {
                            // optString gives an empty string when choiceId is absent, and that
                            // skips all logging for this experiment.
                            val armId = payload.optString("choiceId")
                            if (!armId.isEmpty()) {
                                // The map is shared with other runs, so the compare-and-store
                                // happens under its lock. If arm "a" is already stored for the
                                // experiment and "a" arrives again, the branch returns, so each
                                // change of arm is logged only once.
                                synchronized(armsState.map) {
                                    if (armId == armsState.map[experiment]) {
                                        return
                                    } else {
                                        armsState.map[experiment] = armId
                                    }
                                }

                                val params = Bundle()
                                params.putString("arm_key", experiment)
                                // arm_value is read from the values object under the same
                                // experiment key, not from the choice payload.
                                params.putString("arm_value", armValues.optString(experiment))
                                params.putString("personalization_id", payload.optString("personalizationId"))
                                // armIndex defaults to -1 when the payload has no such entry.
                                params.putInt("arm_index", payload.optInt("armIndex", -1))
                                params.putString("group", payload.optString("group"))
                                val connector = analyticsConnector as AnalyticsConnectorImpl
                                connector.logEvent(
                                    "fp",
                                    "personalization_assignment",
                                    params
                                )

                                // A second event is sent through the same connector and carries
                                // only the arm id, under _fpid.
                                val experimentInfo = Bundle()
                                experimentInfo.putString("_fpid", armId)
                                connector.logEvent(
                                    "fp",
                                    "_fpc",
                                    experimentInfo
                                )
                                return
                            }
                        }
                    }
                }
                return
            }

            1 -> {
                val eventWrapper = first as WindowEvent
                val eventType = eventWrapper.index
                val period = eventWrapper.period as PeriodId
                val listeners = second as EventListener
                // Passes the window event's index and period, together with the captured LoadInfo,
                // to the listener in one call.
                listeners.onEvent(eventType, period, third as LoadInfo)
                return
            }

            2 -> {
                val sessionVer = first as O1_2
                // The session is reached through the listener's session field. requireNonNull
                // makes a missing session fail at once with NullPointerException instead of
                // further down.
                val resourceSession = (sessionVer.F as SurfaceListener).session
                Objects.requireNonNull(resourceSession)
                val requestManager = resourceSession.requestManager

                val eventTime = requestManager.currentEventTime()
                // eventTime is read once and used both inside the RequestTask and for sendEvent,
                // so the task and the event carry the same time.
                val callback = RequestTask(eventTime, second as ResourceItem, third as ResourceRecord, 14)
                requestManager.sendEvent(eventTime, 1017, callback)
                return
            }

            3 -> {
                val callable = first as Callable<TaskSource>
                val executor = second as Executor
                val task = third as CompletionSource
                // If the callable throws, the exception goes straight to the completion source.
                // Otherwise a CompletionListener built around the same source is attached to the
                // returned task and runs on the given executor.
                try {
                    callable.call().addCompleteListener(executor, CompletionListener(task, 2))
                } catch (x: Exception) {
                    task.fail(x)
                }
                return
            }

            4 -> {
                initEmojiCompat()
                return
            }

            5 -> {
                val container = first as ViewGroup
                val view = second as View
                val impl = third as e_2
                // endViewTransition ends the container's hold on the outgoing view before
                // impl.c.a.c(impl) is called with the same object.
                container.endViewTransition(view)
                impl.c.a.c(impl)
                return
            }

            6 -> {
                val coordinator = third as l_2
                val fragment = (first as D0_2).c
                val sharedElementFragment = (second as D0_2).c
                // The coordinator's o flag picks which fragment's enter transition callback is
                // read. The value read is not used.
                val isBack = coordinator.o
                if (isBack) {
                    sharedElementFragment.getEnterTransitionCallback()
                } else {
                    fragment.getEnterTransitionCallback()
                }
                return
            }

            7 -> {
                val view = second as View
                val rect = third as Rect
                // The first captured value plays no part here; only the rect and the view are
                // passed on.
                y0_2.g(rect, view)
                return
            }

            8 -> {
                val handler = first as KeyEventForwarder
                val coordinates = second as Coordinates

                val keyEvent = third as KeyEvent
                // The first argument is always false in this branch. The time comes from the
                // original KeyEvent rather than the current clock.
                handler.sendKeyEvent(false, coordinates.physicalKey, coordinates.logicalKey, keyEvent.eventTime)
                return
            }

            9 -> {
                val intent = second as Intent
                val task = third as CompletionSource
                val wrapper = first as i_2
                // The finally block completes the source with null even when handleIntent throws,
                // so waiters are released. The exception still propagates out of run().
                try {
                    wrapper.handleIntent(intent)
                } finally {
                    task.complete(null)
                }
                return
            }

            10 -> {
                finishJob()
                return
            }

            11 -> {
                val request = (first as c_2).F as HttpRequest
                val call = request.call
                // A cancelled call reports an IOException with the message Canceled instead of
                // delivering the captured response.
                val isCanceled = call.isCanceled()
                val callback = second as HttpCallback
                if (isCanceled) {
                    callback.onFailure(request, IOException("Canceled"))
                } else {
                    callback.onResponse(request, third as HttpResponse)
                }
                return
            }

            12 -> {
                val request = (first as c_2).F as HttpRequest
                val callback = second as HttpCallback
                val ex = third as Throwable
                // The captured throwable reaches onFailure unchanged, paired with the request
                // taken from the first value.
                callback.onFailure(request, ex)
                return
            }

            13 -> {
                val presenter = first as OverlayPresenter
                val v = second as ViewGroup
                // The third value must be a boxed Int. The static helper receives the presenter as
                // an explicit argument.
                val visibility = third as Int
                OverlayPresenter.e(presenter, v, visibility)
                return
            }

            14 -> {
                val bitmap = first as Bitmap
                val task = second as t_2
                val viewHierarchy = third as d_2
                // The canvas draws into the captured bitmap with the matrix from task.N applied,
                // so whatever DrawTask draws lands transformed.
                val canvas = Canvas(bitmap)
                val matrix = task.N.value as Matrix
                canvas.setMatrix(matrix)
                val taskRun = DrawTask(task, bitmap, canvas, 15)
                viewHierarchy.a(taskRun)
                // The copy is taken after viewHierarchy.a(taskRun) returns. It is immutable, in
                // ARGB_8888, and independent of the source bitmap, which is recycled at the end.
                val bitmapCopy = bitmap.copy(Bitmap.Config.ARGB_8888, false)
                val listener = task.H
                // The copy goes to task.H only when that listener is set; the copy is stored below
                // either way.
                if (listener != null) {
                    listener.x(bitmapCopy)
                }
                // The copy previously held in task.Q is recycled before it is replaced, so that
                // field holds one copy at a time.
                val lastScreenshot = task.Q
                if (lastScreenshot != null) {
                    lastScreenshot.recycle()
                }
                task.Q = bitmapCopy
                // task.O is reset to false only after the new copy is stored.
                task.O.set(false)
                // The source bitmap is recycled last, so it must not be used again after this run.
                bitmap.recycle()
                return
            }

            15 -> {
                val replayWriter = first as b_2
                val recording = second as ReplayRecording
                val cache = third as ReplayCache
                // The recording is serialized into an in-memory string, and that string is stored
                // in the cache under replayWriter.E.
                val stringWriter = StringWriter()
                val bufferedWriter = BufferedWriter(stringWriter)
                val serializer = replayWriter.F.serializer
                serializer.e(recording, bufferedWriter)
                cache.k(replayWriter.E, stringWriter.toString())
                return
            }

            16 -> {
                val envelopeCache = first as f_2
                val transaction = second as P1_2?
                if (transaction == null) {
                    val hubInterface = third as J0_2
                    val scopeState = hubInterface.s

                    val newTransaction = P1_2(
                        scopeState.sentryId as io.sentry.protocol.SentryId,
                        scopeState.traceContext as R1_2,
                        "default",
                        null, null
                    )
                    newTransaction.M = "auto"
                    envelopeCache.p("trace.json", newTransaction)
                } else {
                    envelopeCache.p("trace.json", transaction)
                }
                return
            }

            17 -> {
                val replayId = second as String
                val event = third as u_2
                val recorder = first as SentryFlutterReplayRecorder
                // Hands the replay id and event to the recorder's static helper, with the recorder
                // passed explicitly.
                SentryFlutterReplayRecorder.b(recorder, replayId, event)
                return
            }

            18 -> {
                val firebaseApp = second as FirebaseApp
                val completionSource = third as CompletionSource
                try {
                    // checkNotDeleted runs before each property read, so a deleted app fails the
                    // source through the catch instead of returning stale data.
                    firebaseApp.checkNotDeleted()
                    val name = firebaseApp.name
                    firebaseApp.checkNotDeleted()
                    val options = firebaseApp.options
                    val optionsData = FirebaseAppRegistry.toOptionsData(options)
                    val isAutomaticDataCollectionEnabled = firebaseApp.isAutomaticDataCollectionEnabled()
                    val constants = FlutterFirebasePluginRegistry.getPluginConstantsForFirebaseApp(
                        firebaseApp
                    )
                    val pluginConstants = JsonUtils.toMap(constants) as Map<String, Any?>?
                    val appInfo = FirebaseAppInfo()
                    // A null name or null plugin constants raise IllegalStateException, which the
                    // catch turns into a failed source. The info is completed only when both are
                    // present.
                    if (name != null) {
                        appInfo.name = name
                        appInfo.options = optionsData
                        appInfo.dataCollectionEnabled = isAutomaticDataCollectionEnabled
                        if (pluginConstants != null) {
                            appInfo.pluginConstants = pluginConstants
                            completionSource.complete(appInfo)
                        } else {
                            throw IllegalStateException("Nonnull field \"pluginConstants\" is null.")
                        }
                    } else {
                        throw IllegalStateException("Nonnull field \"name\" is null.")
                    }
                } catch (exception: Exception) {
                    completionSource.fail(exception)
                }
                return
            }

            19 -> {
                val completionSource = second as CompletionSource
                val firebaseApp = third as FirebaseApp
                val controller = first as CrashlyticsController
                try {
                    val result = SizedMap(0)
                    firebaseApp.checkNotDeleted()
                    val name = firebaseApp.name as String
                    // Only the app named [DEFAULT] gets the collection flag, checked against
                    // FirebaseApp.getInstance(). Any other app completes with an empty map.
                    if (name == "[DEFAULT]") {
                        val crashlyticsEnabled =
                            CrashlyticsController.isCollectionEnabled(controller, FirebaseApp.getInstance())
                        result.put("isCrashlyticsCollectionEnabled", crashlyticsEnabled)
                    }
                    completionSource.complete(result)
                } catch (exception: Exception) {
                    completionSource.fail(exception)
                }
                return
            }

            20 -> {
                val surfaceView = second as SurfaceView
                val apply = third as Runnable
                val session = first as SurfaceSession
                val surfaceControl =
                    surfaceView.rootSurfaceControl
                // Without a root surface control the branch returns before any sync group exists,
                // so apply never runs.
                if (surfaceControl == null) {
                    return
                }
                val syncGroup = SyncGroups.create()
                // The new group is stored on the session before the surface is added to it.
                session.syncGroup = syncGroup
                // checkState fails if add returns false, which stops apply from running.
                Checks.checkState(syncGroup.add(surfaceControl, SimpleTask(4)))
                // apply runs after the surface joins the group and before the draw hook is
                // registered on it.
                apply.run()
                SurfaceControlCompat.applyOnDraw(surfaceControl, io.flutter.plugin.editing.a_2.e())
                return
            }

            21 -> {
                val firebaseApp = second as FirebaseApp
                val completionSource = third as CompletionSource
                try {
                    val provider = firebaseApp.getComponent(RemoteConfigProvider::class.java) as RemoteConfigProvider
                    val ref = provider.fetch()
                    val info = RemoteConfigMapper.toInfoMap(ref)
                    val allValues = ref.allValues()

                    // The info map is copied into a new HashMap, so adding the parameters entry
                    // leaves the mapper's returned map untouched.
                    val map: HashMap<Any?, Any?> = HashMap(info)
                    val values = RemoteConfigMapper.toParameterMap(allValues)
                    map.put("parameters", values)
                    completionSource.complete(map)
                } catch (exception: Exception) {
                    completionSource.fail(exception)
                }
                return
            }

            22 -> {
                val arguments = second as Map<String, Any?>
                val completionSource = third as CompletionSource
                try {
                    val firebaseMessaging = FirebaseMessaging.d()
                    val value = arguments["enabled"]
                    // A missing enabled entry throws NullPointerException, and a non-Boolean
                    // throws ClassCastException. Both land in the catch and fail the source.
                    Objects.requireNonNull(value)
                    firebaseMessaging.k((value as Boolean))
                    // The result reports the auto-init flag read back after setting it, not the
                    // requested value.
                    val autoInitEnabled = firebaseMessaging.f.n()
                    val result = SizedMap(0)
                    result.put("isAutoInitEnabled", autoInitEnabled)
                    completionSource.complete(result)
                } catch (throwable: Exception) {
                    completionSource.fail(throwable)
                }
                return
            }

            23 -> {
                val starter = first as ResourceStarter
                val periods = (second as ListSource).items()
                val requestManager = starter.requestManager
                val player = requestManager.player
                Objects.requireNonNull(player)
                val tracker = requestManager.periodTracker
                Objects.requireNonNull(tracker)

                // The queue is replaced first, before the playing and reading periods are set from
                // the same items.
                tracker.queue = InputConnectionHolder.copyOf(periods)
                // With an empty list, the playing and reading periods keep their previous values.
                if (!periods.isEmpty()) {
                    val playingPeriod = periods[0] as PeriodId
                    tracker.playingPeriod = playingPeriod

                    val readingPeriod = third as PeriodId
                    tracker.readingPeriod = readingPeriod
                }

                val currentPeriod = tracker.currentPeriod

                // The current period is resolved only when none is set yet, using the queue and
                // playing period assigned just above.
                if (currentPeriod == null) {
                    val resolvedPeriod = ResourceBinder.resolveCurrentPeriod(
                        player,
                        tracker.queue as InputConnectionHolder,
                        tracker.playingPeriod as PeriodId?,
                        tracker.period as TimelinePeriod
                    )
                    tracker.currentPeriod = resolvedPeriod
                }
                val timeline = (player as ResourceSession).timeline()
                // The tracker is updated with the player's timeline after its periods are settled.
                tracker.update(timeline)
                return
            }

            24 -> {
                val channel = (first as ChannelHandler).delegate as ListenerHolder
                val requestManager = channel.listener as ResourceRequestManager
                val pair = second as Pair<Int, PeriodId>
                // The Pair carries the event index and a period that may be null. Both are passed
                // through with the captured LoadInfo.
                val index = pair.first as Int
                val period = pair.second as PeriodId?
                val loadInfo = third as LoadInfo
                requestManager.onEvent(index, period, loadInfo)
                return
            }

            25 -> {
                val channel = (first as ChannelHandler).delegate as ListenerHolder
                val requestManager = channel.listener as ResourceRequestManager
                val pair = second as Pair<Int, PeriodId>
                val index = pair.first as Int
                val period = pair.second as PeriodId?
                val cause = third as Exception
                // Uses the same unpacking as the previous case, but routes the captured exception
                // to onError instead of onEvent.
                requestManager.onError(index, period, cause)
                return
            }

            26 -> {
                val resizer = first as ImageResizer
                val resourceSession = (resizer.context as SurfaceListener).session
                Objects.requireNonNull(resourceSession)
                val requestManager = resourceSession.requestManager

                val eventTime = requestManager.currentEventTime()
                // Follows the same pattern as case 2, with a different RequestTask argument and
                // event code, and again shares one eventTime.
                val callback = RequestTask(eventTime, second as ResourceItem, third as ResourceRecord, 16)
                requestManager.sendEvent(eventTime, 1009, callback)
                return
            }

            else -> {
                // Any caseId not handled above lands here, so the three values must be an
                // ErrorHolder, an ErrorListener and an Exception.
                val state = first as ErrorHolder
                val index = state.index
                val period = state.period
                val listener = second as ErrorListener
                val exception = third as Exception
                listener.onError(index, period, exception)
                return
            }
        }
    }

    /**
     * Starts the emoji font request with the captured executor. Any failure, including a missing
     * provider, goes to the init callback and shuts the executor down.
     */
    private fun initEmojiCompat() {
        val config = first as EmojiInitConfig
        val initCallback = second as EmojiInitCallback
        val executor = third as ThreadPoolExecutor

        try {
            val providerRequest = FontProviderLookup.find(config.context)
            if (providerRequest == null) {
                throw RuntimeException("EmojiCompat font provider not available on this device.")
            }

            val worker = providerRequest.worker as FontRequestWorker
            val lock = worker.lock

            // The executor is assigned under the worker's own lock before start is called.
            synchronized(lock) {
                worker.callbackExecutor = executor
            }
            val callback = EmojiFontCallbackWrapper(initCallback, executor)
            // The same worker object is cast to a second type in order to start the request with
            // the wrapping callback.
            val worker2 = providerRequest.worker as FontRequestWorker2
            worker2.start(callback)
        } catch (throwable: Throwable) {
            initCallback.fail(throwable)
            // The executor is shut down only on failure. On success it stays with the worker and
            // the callback wrapper.
            executor.shutdown()
        }
    }

    /**
     * Waits for the job's future, then drops the scheduler's entry if it still belongs to this
     * worker, logs the outcome and notifies every listener with the reschedule flag.
     */
    private fun finishJob() {
        val scheduler = first as JobScheduler
        val future = second as Future<Boolean>
        val workerInfo = third as JobWorkerInfo
        // The flag defaults to true, so an interrupted wait or a failed future reports that the
        // job should be rescheduled.
        var needsReschedule = true

        try {
            // future.get() blocks until the job's result is ready.
            needsReschedule = future.get()
        } catch (e: InterruptedException) {
        } catch (e: ExecutionException) {
        }
        synchronized(scheduler.lock) {
            val jobId = workerInfo.workSpec

            val job = JobStore.find(jobId)
            val tag = job.tag
            val jobInfo = scheduler.findJob(tag)

            // The entry is removed only when it is this same worker, so a different worker
            // registered under the tag is left in place.
            if (jobInfo == workerInfo) {
                scheduler.removeJob(tag)
            }
            Logger.get()
                .log(
                    JobScheduler.TAG,
                    JobScheduler::class.java.simpleName + " " + tag + " executed; reschedule = " + needsReschedule
                )

            // Listeners are notified while the scheduler lock is still held, in list order, each
            // with the same job and flag.
            val listeners = scheduler.listeners as ArrayList<JobListener>
            for (jobListener in listeners) {
                jobListener.onJobFinished(job, needsReschedule)
            }
        }
    }
}
