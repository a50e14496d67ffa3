/*
 * Runs one of many unrelated jobs from a single Runnable. run() switches on kind and casts target
 * to the type that job expects, so a kind paired with a target of another type fails with a
 * ClassCastException. Many branches make one call on the target. Font loading, preference saving
 * and network-callback removal sit in private helpers, and any kind outside 0 to 28 falls into the
 * else branch, which restores a Sentry session replay left on disk. Several branches lock on a
 * field of the target before touching its state, so they take turns with other code that holds the
 * same lock.
 */
package app.tasks

import activity.DeferredRunnableHolder
import activity.DeferredTask
import bridge.CallbackBridge
import app.dispatch2.Callback
import comparators.Comparator
import compose.ComposeTask
import counters.CountdownTask
import dates.DateParser
import app.bridge.TaggedDelegate
import emoji.FontRequestWorker
import fontfiles.FontFileReader
import fontholders.FontHolder
import fontprefetch.FontPrefetcher
import app.dispatch.InputHolder
import layout.LayoutPass
import lazyvalue.InputMethodLazy
import app.device.EmojiMetadataHolder
import parsing.MetadataParser
import queue.QueuedActions
import queueitems.QueuedAction
import support.PrefsStringWriter
import surface.SurfaceHolder
import targets.CallbackTarget
import textinput.InputRequestType
import textinput.InputSessionController
import typeface.FontTypefaceBuilder
import views.ViewTask

import android.content.Context
import android.os.Trace
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast

import androidx.compose.ui.platform.AndroidComposeView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.work.CoroutineWorker

import com.google.firebase.messaging.I_2

import io.intercom.android.sdk.Intercom
import io.intercom.android.sdk.IntercomStatusCallback
import io.intercom.android.sdk.NexusWrapper
import io.intercom.android.sdk.blocks.views.VideoPreviewView
import io.sentry.D1_2
import io.sentry.ReplayRecording
import io.sentry.SentryLevel
import io.sentry.k1
import io.sentry.protocol.SentryId
import io.sentry.android.core.AppLifecycleIntegration
import io.sentry.android.core.NetworkBreadcrumbsIntegration
import io.sentry.android.replay.ReplayCache
import io.sentry.android.replay.ReplayIntegration
import io.sentry.android.replay.ScreenshotRecorderConfig
import io.sentry.cache.CacheUtils

import java.io.File
import java.io.StringReader
import java.util.Date
import java.util.LinkedList

/** Runs one of several small tasks on [target], picked by [kind]. */
class TaskRunnable(
    @JvmField val kind: Int,
    @JvmField val target: Any
) : Runnable {
    /**
     * Loads emoji font metadata for a FontRequestWorker. It fetches the font, builds a typeface,
     * reads and parses the font file buffer, then hands the resulting EmojiMetadataHolder to the
     * callback under the worker's lock. Any throwable on the way goes to onFailed instead, and
     * cleanup runs on both paths.
     */
    private fun loadFontRequest() {
        val worker = target as FontRequestWorker
        // With no callback registered there is nobody to report to, so nothing is fetched; the
        // later calls still use a safe call because the callback is read again under the lock.
        synchronized(worker.lock) { if (worker.callback == null) return }
        try {
            val fontInfo = worker.fetchFonts()
            if (fontInfo.statusCode == 2) synchronized(worker.lock) {}
            // Any status other than 0 is routed to the catch block as a failure; for example,
            // status 1 is reported as "fetchFonts result is not OK. (1)".
            if (fontInfo.statusCode != 0) throw RuntimeException("fetchFonts result is not OK. (${fontInfo.statusCode})")
            // The trace sections nest: buildTypeface encloses MetadataRepo.create, and each
            // finally closes its own section, so they stay balanced even when parsing throws.
            Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface")
            val metadata = try {
                val typeface = FontTypefaceBuilder.impl.createTypeface(worker.context, arrayOf(fontInfo), 0)
                val buffer = FontFileReader.readFontBuffer(worker.context, fontInfo.fileName)
                // Both the typeface and the buffer are required; a null in either becomes a
                // failure passed to onFailed.
                if (buffer == null || typeface == null) throw RuntimeException("Unable to open file.")
                Trace.beginSection("EmojiCompat.MetadataRepo.create")
                try {
                    EmojiMetadataHolder(typeface, MetadataParser.parse(buffer))
                } finally {
                    Trace.endSection()
                }
            } finally {
                Trace.endSection()
            }
            synchronized(worker.lock) { worker.callback?.onLoaded(metadata) }
            worker.cleanup()
        } catch (t: Throwable) {
            synchronized(worker.lock) { worker.callback?.onFailed(t) }
            worker.cleanup()
        }
    }

    /**
     * Stores writer.strings as one preference value by appending the separator after each entry,
     * so ["a", "b"] with separator "," is stored as "a,b,", and an empty list stores an empty
     * string. Locking on the list keeps it from changing while it is joined.
     */
    private fun saveJoinedStrings() {
        val writer = target as PrefsStringWriter
        synchronized(writer.strings) {
            writer.prefs.edit().putString(
                writer.key,
                writer.strings.joinToString("") { it + writer.separator }
            ).commit()
        }
    }

    /**
     * Removes the network callback under the lock on H. A registered callback is unregistered from
     * the ConnectivityManager, and a failure there is logged as a warning, not thrown. The field
     * is set to null on each call, so a repeat call only clears it again.
     */
    private fun unregisterNetworkCallbacks() {
        val integration = target as NetworkBreadcrumbsIntegration
        synchronized(integration.H) {
            if (integration.networkCallback != null) {
                val logger = integration.logger
                // If no ConnectivityManager is returned, unregistering is skipped, but the debug
                // message and the reset still happen.
                EmojiMetadataHolder.getConnectivityManager(integration.context, logger)?.let {
                    try {
                        it.unregisterNetworkCallback(integration.networkCallback!!)
                    } catch (t: Throwable) {
                        logger.log(SentryLevel.WARNING, "unregisterNetworkCallback failed", t)
                    }
                }
                integration.logger.log(SentryLevel.DEBUG, "NetworkBreadcrumbsIntegration removed.")
            }
            integration.networkCallback = null
        }
    }

    /**
     * Dispatches on kind; each branch assumes target has the type it casts to.
     */
    override fun run() {
        when (kind) {
            0 -> {
                val task = target as CountDownTask
                // Unless the task is already done, each run takes one from the count. A count
                // still above zero waits, exactly zero completes the task, and below zero fails
                // it. For example, a count of 1 completes here, while a count of 0 becomes -1 and
                // fails.
                synchronized(task.lock) { if (!task.done) { task.count--; when { task.count > 0L -> {}; task.count < 0L -> task.fail(IllegalStateException()); else -> task.complete() } } }
            }
            1 -> ((target as k1).G as Toast?)?.show()
            // Pre-decrements remaining: reaching 0 calls onComplete, and going below 0 throws with
            // the value as the message. For example, 2 becomes 1 and nothing else happens.
            2 -> { val task = target as CountdownTask; if (--task.remaining <= 0) if (task.remaining < 0) throw IllegalStateException(task.remaining.toString()) else task.callback.onComplete() }
            // Listeners' renderers are detached only when a surface exists, and this happens
            // before that surface is released; afterwards the texture and surface are released and
            // both fields are cleared.
            3 -> { val holder = target as SurfaceHolder; val surface = holder.surface; if (surface != null) for (listener in holder.listeners) listener.renderer.setSurface(null); holder.texture?.release(); surface?.release(); holder.texture = null; holder.surface = null }
            // Asks the input method manager to show the soft keyboard for this view, with no
            // flags.
            4 -> { val view = target as View; (view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(view, 0) }
            // The check throws IllegalStateException for any event other than ACTION_HOVER_EXIT.
            5 -> { val view = target as AndroidComposeView; view.hoverExitReceived = false; val event = view.previousMotionEvent!!; check(event.actionMasked == MotionEvent.ACTION_HOVER_EXIT) { "The ACTION_HOVER_EXIT event was not cleared." }; view.handleMotionEvent(event) }
            6 -> {
                val pass = target as LayoutPass
                // measureAndLayout runs before the semantics check, each in its own balanced trace
                // section. pending is cleared only after both return, so if either one throws, it
                // stays true.
                Trace.beginSection("measureAndLayout")
                try { pass.composeView.measureAndLayout(true) } finally { Trace.endSection() }
                Trace.beginSection("checkForSemanticsChanges")
                try { pass.checkSemantics() } finally { Trace.endSection() }
                pass.pending = false
            }
            7 -> (target as ComposeTask).execute()
            // Runs queued actions in order while no action is current. Each action runs before it
            // is removed, and current is checked again after each one, so once it is non-null the
            // remaining items stay queued.
            8 -> { val queue = target as QueuedActions; while (queue.items.isNotEmpty() && queue.current == null) { (queue.items[0] as QueuedAction).action.run(); queue.items.removeAt(0) } }
            9 -> ViewTask.runTask(target as ViewTask)
            10 -> loadFontRequest()
            // Registers a new Callback that wraps this bridge on the bridge's own target.
            11 -> (target as CallbackBridge).let { (it.target as CallbackTarget).registerCallback(Callback(17, it)) }
            // ON_PAUSE is dispatched when resumedCounter is 0. ON_STOP is dispatched when
            // startedCounter is 0 and a pause has been sent, so on this path stop never comes
            // before pause.
            12 -> (target as ProcessLifecycleOwner).let { owner -> if (owner.resumedCounter == 0) { owner.pauseSent = true; owner.registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE) }; if (owner.startedCounter == 0 && owner.pauseSent) { owner.registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP); owner.stopSent = true } }
            13 -> (target as InputSessionController).let { controller ->
                controller.pendingRequest = null
                // null means no request touched that setting; the restart flag is true for
                // RestartWithFocus and false for a plain Restart.
                var showKeyboardOrNull: Boolean? = null
                var restartWithFalseOrNull: Boolean? = null
                // Fold the queued requests into one restart decision and one keyboard visibility.
                val queue = controller.queue
                for (index in 0 until queue.size) {
                    val request = queue.content[index] as InputRequestType
                    when (request) {
                        InputRequestType.RestartWithFocus -> { restartWithFalseOrNull = true; showKeyboardOrNull = true }
                        InputRequestType.Restart -> { restartWithFalseOrNull = false; showKeyboardOrNull = false }
                        // Show and hide requests are ignored after a plain Restart but still apply
                        // after RestartWithFocus or when there was no restart, and a later restart
                        // overwrites both values. For example, [ShowKeyboard, Restart,
                        // HideKeyboard] ends with the restart flag false and keyboard false.
                        InputRequestType.ShowKeyboard, InputRequestType.HideKeyboard -> if (restartWithFalseOrNull != false) showKeyboardOrNull = request == InputRequestType.ShowKeyboard
                    }
                }
                // The queue is cleared once all its requests are folded, so a later pass starts
                // from an empty batch.
                queue.clear()
                val restartInput = restartWithFalseOrNull == true
                val session = controller.connection
                // RestartWithFocus restarts input before the keyboard is shown or hidden.
                if (restartInput) ((session.inputMethodLazy as InputMethodLazy).value as InputMethodManager).restartInput(session.view as View?)
                if (showKeyboardOrNull != null) if (showKeyboardOrNull) ((session.inputHolder as InputHolder).delegate as TaggedDelegate).showKeyboard() else ((session.inputHolder as InputHolder).delegate as TaggedDelegate).hideKeyboard()
                // A plain Restart restarts input after the keyboard change, the reverse of the
                // RestartWithFocus order.
                if (restartWithFalseOrNull == false) ((session.inputMethodLazy as InputMethodLazy).value as InputMethodManager).restartInput(session.view as View?)
            }
            14 -> saveJoinedStrings()
            // Logs a warning with the intent's action under the FirebaseMessaging tag, then makes
            // the request's completion call.
            15 -> { val request = target as I_2; Log.w("FirebaseMessaging", "Service took too long to process intent: " + request.a.action + " finishing."); request.b.d(null) }
            // The held runnable runs at most once: the field is cleared only after run returns, so
            // if run throws, the field keeps it.
            16 -> { val holder = target as DeferredRunnableHolder; holder.runnable?.let { it.run(); holder.runnable = null } }
            17 -> DeferredTask.runTask(target as DeferredTask)
            18 -> CoroutineWorker.a(target as CoroutineWorker)
            19 -> ((target as FontHolder).prefetcher as FontPrefetcher).manager.prefetchDefaultFontManager()
            20 -> (target as io.flutter.plugin.platform.g_2).e(false)
            21 -> Intercom.a(target as Intercom)
            22 -> NexusWrapper.b(target as NexusWrapper)
            23 -> (target as IntercomStatusCallback).onSuccess()
            24 -> VideoPreviewView.a(target as VideoPreviewView)
            25 -> (target as io.sentry.android.core.d_2).a.a.s()
            26 -> (target as io.sentry.android.core.p_2).a(null, true)
            27 -> (target as AppLifecycleIntegration).b()
            28 -> unregisterNetworkCallbacks()
            else -> {
                // Restores a replay from an earlier run. The replay id comes from the scope cache,
                // then the .ongoing_segment values and cached frames are loaded, the last segment
                // is rebuilt, and the segment is sent through the hub when it is a k. n gets the
                // replay id when a segment was rebuilt, and an empty string whenever an earlier
                // step finds nothing usable.
                val integration = target as ReplayIntegration
                val options = integration.options
                CacheUtils.read<String, Any>(options, ".scope-cache", "replay.json", String::class.java, null).let { replayIdString ->
                    if (replayIdString == null) integration.n("") else {
                        val replayId = SentryId(replayIdString)
                        // The empty SentryId is treated the same as no stored id.
                        if (replayId == SentryId.EMPTY_ID) integration.n("") else {
                            // Without a cacheDirPath, only a warning is logged and the directory
                            // is null; otherwise replay_<id> under the cache directory is created
                            // if it is absent.
                            val replayDir: File? = if (options.cacheDirPath.isNullOrEmpty()) { options.logger.log(SentryLevel.WARNING, "SentryOptions.cacheDirPath is not set, session replay is no-op"); null } else File(options.cacheDirPath!!, "replay_$replayId").apply { mkdirs() }
                            val segmentFile = File(replayDir, ".ongoing_segment")
                            // Without an ongoing segment file there is nothing to resume, so the
                            // replay directory is deleted.
                            val lastSegment = if (!segmentFile.exists()) {
                                options.logger.log(SentryLevel.DEBUG, "No ongoing segment found for replay: %s", replayId)
                                MetadataParser.deleteRecursively(replayDir)
                                null
                            } else {
                                val map = LinkedHashMap<String, String>()
                                // Each line is split at its first '=', so values may themselves
                                // contain '=', and a later duplicate key replaces the earlier one.
                                segmentFile.useLines { lines ->
                                    lines.forEach { line ->
                                        val parts = line.split("=", limit = 2)
                                        map[parts[0]] = parts[1]
                                    }
                                }
                                val heightInt = map["config.height"]?.toIntOrNull()
                                val widthInt = map["config.width"]?.toIntOrNull()
                                val frameRateInt = map["config.frame-rate"]?.toIntOrNull()
                                val bitRateInt = map["config.bit-rate"]?.toIntOrNull()
                                val segmentIdInt = map["segment.id"]?.toIntOrNull()
                                val segmentTimestamp: Date? = try { DateParser.parseDate(map["segment.timestamp"] ?: "") } catch (t: Throwable) { null }
                                val replayType: D1_2? = try { D1_2.valueOf(map["replay.type"] ?: "") } catch (t: Throwable) { null }
                                // All of these values must parse, and a segment id of -1 counts as
                                // missing; any gap deletes the replay directory instead of
                                // resuming it.
                                if (heightInt == null || widthInt == null || frameRateInt == null || bitRateInt == null || segmentIdInt == null || segmentIdInt == -1 || segmentTimestamp == null || replayType == null) {
                                    options.logger.log(SentryLevel.DEBUG, "Incorrect segment values found for replay: %s, deleting the replay", replayId)
                                    MetadataParser.deleteRecursively(replayDir)
                                    null
                                } else {
                                    // Rebuilds the recorder config from the stored width, height,
                                    // frame rate and bit rate.
                                    val config = ScreenshotRecorderConfig(widthInt, heightInt, 1.0f, 1.0f, frameRateInt, bitRateInt)
                                    val cache = ReplayCache(options, replayId, config)
                                    // The array returned by listFiles is not used; the frames are
                                    // read from the cache on the next line.
                                    cache.replayCacheDir?.listFiles(io.sentry.l_2(1, cache))
                                    val frames = cache.frames
                                    // A replay with no cached frames cannot be resumed and is
                                    // deleted.
                                    if (frames.isEmpty()) {
                                        options.logger.log(SentryLevel.DEBUG, "No frames found for replay: %s, deleting the replay", replayId)
                                        MetadataParser.deleteRecursively(replayDir)
                                        null
                                    } else {
                                        frames.sortWith(Comparator(7))
                                        // Only SESSION replays keep the stored segment id; other
                                        // types restart at segment 0.
                                        val segmentId = if (replayType == D1_2.SESSION) segmentIdInt else 0
                                        var timestamp: Date = segmentTimestamp
                                        // Buffered replays start at their first frame instead of the stored timestamp.
                                        if (replayType != D1_2.SESSION) timestamp = DateParser.dateFromMillis(frames.first().timestamp)
                                        // The duration runs from the start timestamp to the last
                                        // frame, plus one frame interval in whole milliseconds.
                                        // For example, a start at 10000 ms, a last frame at 12000
                                        // ms and a frame rate of 2 give 2000 + 500 = 2500 ms.
                                        val duration = frames.last().timestamp - timestamp.time + 1000 / frameRateInt
                                        // Events come from the stored recording JSON. A missing
                                        // key or an empty deserialized list yields no events, and
                                        // the events are sorted before the segment is built.
                                        val events = map["replay.recording"]?.let { recordingJson ->
                                            val recording = options.serializer.deserialize(StringReader(recordingJson), ReplayRecording::class.java)
                                            if (recording?.F != null) LinkedList(recording.F!!) else null
                                        } ?: emptyList()
                                        val screenAtStart = map["replay.screen-at-start"]
                                        io.sentry.android.replay.f_2(config, cache, timestamp, segmentId, duration, replayType, screenAtStart, events.sortedWith(Comparator(8)))
                                    }
                                }
                            }
                            if (lastSegment == null) integration.n("") else {
                                // Breadcrumbs cached for the scope are passed with the rebuilt
                                // segment; a result that is not a List becomes null.
                                val breadcrumbs = CacheUtils.read(options, ".scope-cache", "breadcrumbs.json", List::class.java, io.sentry.c_2(0)) as? List<*>
                                val config = lastSegment.a
                                val segment = io.sentry.android.replay.capture.j_2.a(
                                    integration.H,
                                    options,
                                    lastSegment.e,
                                    lastSegment.c,
                                    replayId,
                                    lastSegment.d,
                                    config.recordingHeight,
                                    config.recordingWidth,
                                    lastSegment.f,
                                    lastSegment.b,
                                    config.frameRate,
                                    lastSegment.g,
                                    breadcrumbs,
                                    LinkedList(lastSegment.h)
                                )
                                // Only a result of type k is captured, with its b value set on the
                                // hint; with no hub nothing is sent, but n still receives the
                                // replay id.
                                if (segment is io.sentry.android.replay.capture.k) {
                                    val hint = DateParser.createHint(io.sentry.android.replay.n_2())
                                    val hub = integration.H
                                    if (hub != null) { hint.f = segment.b; hub.v(segment.a, hint) }
                                }
                                // This is the only path on which n receives the real replay id
                                // rather than an empty string.
                                integration.n(replayIdString)
                            }
                        }
                    }
                }
            }
        }
    }
}
