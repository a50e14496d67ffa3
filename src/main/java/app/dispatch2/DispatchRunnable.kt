/*
 * Packs many unrelated deferred jobs into one Runnable: the kind passed at construction picks a
 * branch of run(), and target is cast to the type that branch expects, so pairing a kind with the
 * wrong target fails with ClassCastException only when the job runs. The secondary constructors
 * fix the kind for three targets. Branches cover connection retries, draining a task scheduler,
 * releasing media buffers, measurement setup and backgrounding, wake-lock timeouts, UI follow-ups,
 * RPC timeouts and dialog resets. Kind 2 runs notifyInvalidatedTables, which calls
 * readInvalidatedTableIds inside a transaction and then notifies observers.
 */
package app.dispatch2

import analytics.AuditLog
import analytics.BackgroundTransition
import analytics.DelayedTask
import analytics.EventBatcher
import analytics.FeatureFlags
import analytics.LifecycleMonitor
import analytics.LocalStore
import analytics.MeasurementService
import analytics.MeasurementTask
import analytics.MeasurementUploader
import analytics.NetworkWatcher
import analytics.SessionTracker
import analytics.UploadState
import analytics.UploadTrigger
import android.content.Context
import android.database.sqlite.SQLiteException
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.Menu
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import androidx.compose.ui.platform.AndroidComposeView
import androidx.lifecycle.K_2
import androidx.viewpager.widget.ViewPager
import androidx.work.Worker
import appbar.ToolbarController
import async.TaskHelpers
import autoscroll.ListAutoScroller
import calls.PendingCall
import checks.Checks
import com.google.android.gms.internal.measurement.v4_2
import com.google.android.gms.internal.measurement.y4_2
import com.google.android.material.bottomsheet.BottomSheetBehavior
import connection.ApiConnection
import connection.ConnectionManager
import connection.ConnectionOwner
import drag.DragController
import extraction.ConstructorTag
import extractor.MediaExtractor
import fingerprint.FingerprintDialog
import graphics.FrameDrawable
import installations.InstallationsClient
import media.MediaLoaderPeriod
import menu.MenuModel
import query.SimpleQuery
import refresh.RefreshCoordinator
import result.ConnectionStatus
import sheet.SettleTracker
import taskrunner.TaskScheduler
import tasks.CallbackRegistration
import tasks.CompletionCallback
import tasks.PendingResult
import threading.ResetterOnMainThread
import tracking.ObserverEntry
import tracking.TableChangeTracker
import wakelock.WakeLockHolder
import java.io.IOException
import java.util.Date
import java.util.concurrent.ThreadPoolExecutor
import java.util.logging.Level

/** Runs one of several deferred actions on [target], selected by [kind]. */
class DispatchRunnable @JvmOverloads constructor(
    val kind: Int,
    var target: Any? = null
) : Runnable {

    /**
     * Builds the kind 26 job, whose target is the pending call.
     */
    constructor(owner: ConnectionOwner, call: PendingCall) : this(26, call)

    /**
     * Builds the kind 4 job, which hands pending work to the trigger's uploader when run.
     */
    constructor(trigger: UploadTrigger, flag: Boolean) : this(4, trigger)

    /**
     * Builds the kind 6 job, which wires up the uploader's components when run.
     */
    constructor(uploader: MeasurementUploader, tag: ConstructorTag) : this(6, uploader)

    override fun run() {
        when (kind) {
            0 -> {
                val connection = target as RealtimeConnection
                // Nothing happens when the connection cannot start; otherwise the stored backoff
                // decides between deferring and fetching credentials.
                if (connection.canStart()) {
                    val backoff = connection.metadata.backoff()
                    val currentTimeMillis = System.currentTimeMillis()
                    // While now is still before retryAfter, the attempt is deferred; e.g. with
                    // retryAfter 5,000 ms ahead, retryLater is called and no credentials are
                    // fetched.
                    if (Date(currentTimeMillis).before(backoff.retryAfter)) {
                        connection.retryLater()
                    } else {
                        val installations = connection.installations as InstallationsClient
                        val idTask = installations.fetchId()
                        val tokenTask = installations.fetchToken()
                        // The id and token tasks are started together and combined by whenBoth;
                        // the continuation gets both tasks so it can read each result.
                        val bothTasks = TaskHelpers.whenBoth(idTask, tokenTask)
                        val continuation = ConnectionContinuation(connection, idTask, tokenTask, 0)
                        val executor = connection.executor
                        val chained = bothTasks.continueOn(executor, continuation)
                        // Completion of the chained task is observed on the connection's own
                        // executor and reported through a CompletionHandler of variant 2.
                        TaskHelpers.observe(chained).addListener(executor, CompletionHandler(connection, 2, chained))
                    }
                }
                return
            }
            1 -> {
                // Drains the scheduler; on failure this runnable is handed back to the executor before rethrowing.
                while (true) {
                    val scheduler = target as TaskScheduler
                    // Each pass takes the next task while holding the scheduler's monitor; a null
                    // task ends the loop and the run returns.
                    val task = synchronized(scheduler) { scheduler.awaitNextTask() } ?: return
                    val queue = task.queue!!
                    val runner = target as TaskScheduler
                    // Timing is measured only when FINE logging is enabled; otherwise start stays
                    // -1 and is never read.
                    val logElapsed = TaskScheduler.logger.isLoggable(Level.FINE)
                    val start: Long
                    if (logElapsed) {
                        start = System.nanoTime()
                        io.sentry.config.a_2.i(task, queue, "starting")
                    } else {
                        start = -1L
                    }
                    try {
                        TaskScheduler.runTask(runner, task)
                    } catch (error: Throwable) {
                        // Resubmitting this runnable lets a fresh run keep draining the remaining
                        // tasks while the error leaves this one; the failed-run timing is logged
                        // in finally either way.
                        try {
                            (runner.backend.executor as ThreadPoolExecutor).execute(this)
                            throw error
                        } finally {
                            if (logElapsed) {
                                io.sentry.config.a_2.i(
                                    task, queue,
                                    "failed a run in " + io.sentry.config.a_2.s(System.nanoTime() - start)
                                )
                            }
                        }
                    }
                    // Reached only when runTask returned normally, so a task never logs both a
                    // failure and a finish.
                    if (logElapsed) {
                        val msg =
                            "finished run in " + io.sentry.config.a_2.s(System.nanoTime() - start)
                        io.sentry.config.a_2.i(task, queue, msg)
                    }
                }
            }
            2 -> {
                notifyInvalidatedTables()
                return
            }
            3 -> {
                val period = target as MediaLoaderPeriod
                val buffers = period.sampleBuffers
                // Each buffer is reset and any DRM session it holds is released with its
                // dispatcher, then session and upstream format are cleared so reuse starts with
                // neither.
                for (buffer in buffers) {
                    buffer.reset(true)
                    val drmSession = buffer.drmSession
                    if (drmSession != null) {
                        val dispatcher = buffer.drmDispatcher
                        drmSession.release(dispatcher)
                        buffer.drmSession = null
                        buffer.upstreamFormat = null
                    }
                }
                val extractorHolder = period.extractorHolder
                // Clearing the holder's reference after release means a second run finds null and
                // releases nothing twice.
                val extractor = extractorHolder.extractor as MediaExtractor?
                if (extractor != null) {
                    extractor.release()
                    extractorHolder.extractor = null
                }
                // The input is cleared whether or not an extractor was present.
                extractorHolder.input = null
                return
            }
            4 -> {
                (target as UploadTrigger).uploader.processPending()
                return
            }
            5 -> {
                val transition = target as BackgroundTransition
                // The worker-thread check runs before any monitor state is touched.
                val host = transition.host
                (host.F as LifecycleMonitor).ensureOnWorker()
                val monitor = host.F as LifecycleMonitor
                monitor.eventLog().debugLog.log("Application going to the background")
                // The persisted background marker is written before the in-memory backgrounded
                // flag is set.
                monitor.preferences().backgroundMarker.store(true)
                monitor.ensureOnWorker()
                monitor.backgrounded = true
                val service = monitor.service as MeasurementService
                // Unless the config skips the session timer, the pending delayed task is cancelled
                // and the session is finished with the transition's elapsed time.
                if (!service.config.skipsSessionTimer()) {
                    val elapsed = transition.elapsedMillis
                    val sessionTimer = monitor.sessionTimer
                    (sessionTimer.pending as DelayedTask).cancel()
                    sessionTimer.finishSession(false, false, elapsed)
                }
                v4_2.F.get() as y4_2
                val logTimestamp = service.config.isEnabled(null, FeatureFlags.backgroundTimestamp)
                val timestamp = transition.timestampMillis
                // With the backgroundTimestamp flag on, the timestamp only goes to the verbose
                // log; with it off, an event is logged at that timestamp with an empty bundle and
                // the strings auto and _ab.
                if (logTimestamp) {
                    monitor.eventLog().verbose.logValue("Application backgrounded at: timestamp_millis", timestamp)
                } else {
                    monitor.eventLogger().logEvent(timestamp, Bundle(), "auto", "_ab")
                }
                return
            }
            6 -> {
                val uploader = target as MeasurementUploader
                // Setup must run on the uploader's worker thread; each component is constructed,
                // started, then stored on the uploader, with the local store first because the
                // database step later reads it.
                uploader.scheduler().assertOnWorkerThread()
                uploader.networkWatcher = NetworkWatcher(uploader)
                val store = LocalStore(uploader)
                store.initialize()
                uploader.localStore = store
                val config = uploader.serviceConfig()
                val environment = uploader.environment
                // A null environment fails here, before the config is changed.
                Checks.checkNotNull(environment)
                config.environment = environment
                val uploadState = UploadState(uploader)
                uploadState.start()
                uploader.uploadState = uploadState
                val batcher = EventBatcher(uploader)
                batcher.setUp()
                uploader.eventBatcher = batcher
                val sessionTracker = SessionTracker(uploader, 1)
                sessionTracker.begin()
                uploader.sessionTracker = sessionTracker
                val auditLog = AuditLog(uploader)
                auditLog.open()
                uploader.auditLog = auditLog
                uploader.uploadTrigger = UploadTrigger(uploader)
                val initializedCount = uploader.initializedCount
                val expectedCount = uploader.expectedCount
                // A mismatch between initialized and expected counts is only logged; setup still
                // marks the uploader initialized.
                if (initializedCount != expectedCount) {
                    val serviceLog = uploader.serviceLog()
                    serviceLog.errors.logPair(initializedCount, expectedCount, "Not all upload components initialized")
                }
                uploader.initialized = true
                uploader.scheduler().assertOnWorkerThread()
                val localStore = uploader.localStore
                MeasurementUploader.requireStarted(localStore)
                localStore.prepareDatabase()
                // A stored first-run time of 0 means none was recorded, so the current wall-clock
                // time is written once and later runs keep it.
                if (uploader.uploadState.firstRunTime.read() == 0L) {
                    val firstRunTime = uploader.uploadState.firstRunTime
                    uploader.clock()
                    firstRunTime.write(System.currentTimeMillis())
                }
                // Pending uploads are processed only after the components and database are ready.
                uploader.processPending()
                return
            }
            7 -> {
                val service = target as MeasurementService
                val eligibility = service.eligibility
                MeasurementService.requireReady(eligibility)
                eligibility.checkReady()
                // Only eligibility state 1 registers the trigger, on a new thread running
                // MeasurementTask variant 3 with the registrar as subject; any other state only
                // logs a warning.
                if (eligibility.eligibilityState() == 1L) {
                    val registrar = service.triggerRegistrar
                    MeasurementService.requirePresent(registrar)
                    val task = MeasurementTask(3)
                    task.subject = registrar
                    Thread(task).start()
                } else {
                    val serviceLog = service.serviceLog
                    MeasurementService.requireLogger(serviceLog)
                    serviceLog.warnings.log("registerTrigger called but app not eligible")
                }
                return
            }
            8 -> {
                val holder = target as WakeLockHolder
                // The checks and forced release run under the holder's lock, so they cannot
                // interleave with other code synchronized on it.
                synchronized(holder.lock) {
                    // Acts as a timeout: if still held, acquisitions are dropped, and if it is
                    // held even then, the count is forced to 1 before a single release call.
                    if (holder.isHeld()) {
                        Log.e("WakeLock", "${holder.tag} ** IS FORCE-RELEASED ON TIMEOUT **")
                        holder.dropAcquisitions()
                        if (holder.isHeld()) {
                            holder.heldCount = 1
                            holder.release()
                        }
                    }
                }
                return
            }
            9 -> {
                val registration = target as CallbackRegistration
                // The listener is read and fired under the registration lock, so a run after the
                // listener was cleared does nothing.
                synchronized(registration.lock) {
                    val listener = registration.listener as CompletionCallback?
                    if (listener != null) {
                        listener.fire()
                    }
                }
                return
            }
            10 -> {
                val composeView = target as AndroidComposeView
                // Cancels any still-queued posting of this same runnable before handling the
                // stored event.
                composeView.removeCallbacks(this)
                val evt = composeView.R0
                if (evt != null) {
                    // For tool type 3 the event is dropped when its action is 10 or 1; for other
                    // tools only action 1 drops it.
                    val isMouse = evt.getToolType(0) == 3
                    val action = evt.actionMasked
                    if (if (isMouse) action != 10 && action != 1 else action != 1) {
                        // Actions 7 and 9 are forwarded with type 7 and every other action with
                        // type 2; e.g. action 2 forwards as type 2.
                        val type = if (action != 7 && action != 9) 2 else 7
                        val view = target as AndroidComposeView
                        view.H(evt, type, view.S0, false)
                    }
                }
                return
            }
            11 -> {
                val autoScroller = target as ListAutoScroller
                // Each run either stops the scroller or scrolls once and reposts itself; once
                // running is false, later runs do nothing.
                if (autoScroller.running) {
                    val ramp = autoScroller.ramp
                    // A reset restarts the ramp at the current time, with no stop time and a
                    // stopValue of 0.5.
                    if (autoScroller.needsReset) {
                        autoScroller.needsReset = false
                        val now = AnimationUtils.currentAnimationTimeMillis()
                        ramp.startTime = now
                        ramp.stopTime = -1L
                        ramp.deltaTime = now
                        ramp.stopValue = 0.5f
                    }
                    // Scrolling stops once a stop time exists and its ramp-down duration has
                    // passed, or when shouldAnimate returns false.
                    if (ramp.stopTime > 0L && AnimationUtils.currentAnimationTimeMillis() > ramp.stopTime + ramp.rampDownDuration || !autoScroller.shouldAnimate()) {
                        autoScroller.running = false
                    } else {
                        val contentView = autoScroller.targetView
                        // A single ACTION_CANCEL touch at (0,0) is sent to the target view before
                        // scrolling, then recycled.
                        if (autoScroller.needsCancel) {
                            autoScroller.needsCancel = false
                            val downTime = SystemClock.uptimeMillis()
                            val touch = MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_CANCEL, 0f, 0f, 0)
                            contentView.onTouchEvent(touch)
                            touch.recycle()
                        }
                        // A deltaTime of 0 means the ramp was never started; the reset branch is
                        // what sets it.
                        if (ramp.deltaTime == 0L) {
                            throw RuntimeException("Cannot compute scroll delta before calling start()")
                        }
                        val currentTime = AnimationUtils.currentAnimationTimeMillis()
                        val value = ramp.valueAt(currentTime)
                        val elapsed = currentTime - ramp.deltaTime
                        ramp.deltaTime = currentTime
                        // The ramp value v is shaped by 4v - 4v², which is 0 at v=0 and v=1 and
                        // peaks at 1 for v=0.5; e.g. 16 ms, v=0.5 and deltaY=2 give 32 pixels,
                        // truncated toward zero.
                        val delta = (elapsed * (value * 4.0f + -4.0f * value * value) * ramp.deltaY).toInt()
                        autoScroller.listView.scrollListBy(delta)
                        // Posting on the content view's animation drives the next frame.
                        contentView.postOnAnimation(this)
                    }
                }
                return
            }
            12 -> {
                val vp = target as ViewPager
                vp.setScrollState(0)
                vp.p()
                return
            }
            13 -> {
                val tracker = target as SettleTracker
                // posted is cleared before settling so the tracker can record a new posting during
                // this run.
                tracker.posted = false
                val behavior = tracker.behavior as BottomSheetBehavior<*>
                val dragHelper = behavior.M
                // While the drag helper still needs settling, settling continues toward the same
                // target state; otherwise the target state is applied directly only when L equals
                // 2.
                if (dragHelper != null && dragHelper.keepSettling()) {
                    tracker.continueSettling(tracker.targetState)
                } else if (behavior.L == 2) {
                    behavior.B(tracker.targetState)
                }
                return
            }
            14 -> {
                val coordinator = target as RefreshCoordinator
                coordinator.delegate.update()
                return
            }
            15 -> {
                val dragController = target as DragController
                dragController.setDragState(0)
                return
            }
            16 -> {
                // Only the value of the thread running this job changes, since the flag is a
                // ThreadLocal.
                val resetter = target as ResetterOnMainThread
                @Suppress("UNCHECKED_CAST")
                (resetter.flag as ThreadLocal<Boolean>).set(true)
                return
            }
            17 -> {
                @Suppress("UNCHECKED_CAST")
                val liveData = target as K_2<Any?>
                // The pending value is swapped for K_2.k under the monitor of liveData.a, and j is
                // called with the taken value after the lock is released.
                val pending: Any?
                synchronized(liveData.a) {
                    pending = liveData.f
                    liveData.f = K_2.k
                }
                liveData.j(pending)
                return
            }
            18 -> {
                val view = target as View
                // SHOW_IMPLICIT asks for the keyboard without forcing it open.
                val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
                return
            }
            19 -> {
                val worker = target as Worker
                try {
                    // The result or any thrown error is passed on through E, so nothing thrown by
                    // a() escapes run.
                    val result = worker.a()
                    worker.E.j(result)
                } catch (error: Throwable) {
                    worker.E.k(error)
                }
                return
            }
            20 -> {
                val toolbar = target as ToolbarController
                val callback: Window.Callback = toolbar.windowCallback
                val menu: Menu = toolbar.menu()
                // Updates are paused only when the menu is a MenuModel, and resumed in finally
                // even if a callback throws.
                val menuModel = if (menu is MenuModel) menu else null
                if (menuModel != null) {
                    menuModel.pauseUpdates()
                }
                try {
                    menu.clear()
                    // The menu is rebuilt from empty; if either callback returns false it is
                    // cleared again, leaving no partial items.
                    if (!callback.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu) || !callback.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu)) {
                        menu.clear()
                    }
                } finally {
                    if (menuModel != null) {
                        menuModel.resumeUpdates()
                    }
                }
                return
            }
            21 -> {
                val drawable = target as FrameDrawable
                // Advances one frame, then invalidates so the next draw shows it.
                drawable.nextFrame(true)
                drawable.invalidateSelf()
                return
            }
            22 -> {
                val ioExcept = IOException("TIMEOUT")
                // The warning is logged only when trySetError reports that the TIMEOUT error was
                // applied.
                if ((target as PendingResult).trySetError(ioExcept)) {
                    Log.w("Rpc", "No response")
                }
                return
            }
            23 -> {
                (target as ApiConnection).reconnect()
                return
            }
            24 -> {
                val holder = target as io.flutter.plugin.platform.c_2
                val client = (holder.F as ApiConnection).client
                // The disconnect message names the client's runtime class.
                client.disconnect(client.javaClass.name + " disconnecting because it was signed out.")
                return
            }
            // Reports failure with status code 4 to the manager's callbacks.
            25 -> {
                (target as ConnectionManager).callbacks.onConnectionFailed(ConnectionStatus(4))
                return
            }
            26 -> {
                throw NullPointerException()
            }
            else -> {
                val fragment = target as FingerprintDialog
                val ctx = fragment.getContext()
                // The dialog resets only while it has a context; otherwise it logs and leaves its
                // state unchanged.
                if (ctx == null) {
                    Log.w("FingerprintFragment", "Not resetting the dialog. Context is null.")
                } else {
                    fragment.viewModel.updateState(1)
                    fragment.viewModel.updateHelpText(ctx.getString(2131886217))
                }
                return
            }
        }
    }

    /** Reads the ids of invalidated tables and clears the invalidation log when any were found. */
    fun readInvalidatedTableIds(): Set<Int> {
        val tracker = target as TableChangeTracker
        // Column 0 of each row is collected into a set, so repeated ids collapse into one.
        val set = buildSet {
            tracker.database.query(
                SimpleQuery("SELECT * FROM room_table_modification_log WHERE invalidated = 1;"),
                null
            ).use { cursor ->
                while (cursor.moveToNext()) {
                    add(cursor.getInt(0))
                }
            }
        }
        // Cleanup runs only when ids were found, so an empty log causes no write; within this
        // class it runs inside the transaction opened by notifyInvalidatedTables.
        if (set.isNotEmpty()) {
            checkNotNull((target as TableChangeTracker).cleanupStatement)
            val statement = (target as TableChangeTracker).cleanupStatement
            requireNotNull(statement)
            statement.execute()
        }
        return set
    }

    /**
     * Holds the close lock's read lock for the whole database pass, released in finally, including
     * on the early returns.
     */
    private fun notifyInvalidatedTables() {
        val tracker = target as TableChangeTracker
        val lock = tracker.database.closeLock.readLock()
        lock.lock()
        val set: Set<Int> = try {
            if (!tracker.isReady()) {
                return
            }
            // compareAndSet consumes the pending-refresh flag, so only the run that flips it from
            // true to false continues.
            if (!tracker.pendingRefresh.compareAndSet(true, false)) {
                return
            }
            // Skips when the writable database is already in a transaction, with the flag already
            // cleared by the step above.
            if (tracker.database.openHelper().writableDb().isInTransaction()) {
                return
            }
            val db = tracker.database.openHelper().writableDb()
            // Reading and cleanup share one transaction, so ids leave the log only when it is
            // marked successful.
            db.beginTransaction()
            try {
                val ids = readInvalidatedTableIds()
                db.markTransactionSuccessful()
                ids
            } finally {
                db.endTransaction()
            }
        } catch (e: IllegalStateException) {
            Log.e("ROOM", "Cannot run invalidation tracker. Is the db closed?", e)
            emptySet()
        } catch (e: SQLiteException) {
            Log.e("ROOM", "Cannot run invalidation tracker. Is the db closed?", e)
            emptySet()
        } finally {
            lock.unlock()
        }
        // Observers are notified after the read lock is released, under the observers map's
        // monitor, each receiving the same id set.
        if (set.isNotEmpty()) {
            synchronized(tracker.observers) {
                val iterator = tracker.observers.iterator()
                while (iterator.hasNext()) {
                    ((iterator.next() as Map.Entry<*, *>).value as ObserverEntry).notifyTables(set)
                }
            }
        }
    }
}
