/*
 * Tests DispatchRunnable: most cases build one from an integer kind and a target, run it on the
 * calling thread and assert effects on the target. Helpers read ShadowLog messages per tag, build
 * proxies that record method names and answer booleans, and queue named tasks into a
 * TaskScheduler. The Room class prepares an in-memory SQLite modification log with three tables,
 * two flagged invalidated. With its cleanup statement, observer and pending flag, it drives the
 * invalidation-tracking kind. Several cases use the two-argument constructor instead, pairing two
 * collaborators.
 */
package app.dispatch2

import analytics.*
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.os.SystemClock
import android.view.*
import android.view.inputmethod.InputMethodManager
import android.widget.*
import androidx.compose.ui.platform.AndroidComposeView
import androidx.lifecycle.*
import androidx.viewpager.widget.ViewPager
import androidx.work.*
import appbar.ToolbarController
import autoscroll.ListAutoScroller
import calls.PendingCall
import com.google.android.material.bottomsheet.BottomSheetBehavior
import connection.*
import drag.DragController
import extraction.ConstructorTag
import extractor.MediaExtractor
import fingerprint.*
import graphics.FrameDrawable
import installations.InstallationsClient
import io.flutter.plugin.platform.c_2
import media.*
import menu.MenuModel
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import refresh.RefreshCoordinator
import sheet.SettleTracker
import taskrunner.TaskScheduler
import tasks.*
import threading.ResetterOnMainThread
import tracking.*
import wakelock.WakeLockHolder
import java.io.IOException
import java.lang.reflect.Proxy
import java.util.concurrent.*
import java.util.concurrent.TimeUnit.SECONDS
import java.util.logging.*

@RunWith(RobolectricTestRunner::class)
class DispatchRunnableTest {
    private val ctx = RuntimeEnvironment.getApplication()
    private val LOG = "room_table_modification_log"

    // Returns the runnable after running it, so tests can call it again, as dr3 does with
    // readInvalidatedTableIds.
    private fun run(kind: Int, target: Any?) = DispatchRunnable(kind, target).also { it.run() }

    private fun logs(tag: String) = ShadowLog.getLogsForTag(tag).map { it.msg }

    // Every call returns the Boolean from answer, true by default, and a proxy ignores the return
    // value for void methods. Names are recorded in call order.
    private fun <T> recorder(type: Class<T>, calls: MutableList<String>, answer: (String) -> Boolean = { true }): T =
        type.cast(Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, m, _ -> calls.add(m.name); answer(m.name) })

    // All tasks go into the ready list in argument order on one queue named "q1", and kind 1 then
    // drains them through the given executor.
    private fun drain(executor: Executor, vararg tasks: Pair<String, () -> Unit>) = run(1, TaskScheduler(TaskScheduler.Backend(executor)).apply {
        for ((name, block) in tasks) ready.add(TaskScheduler.Task(name, TaskScheduler.TaskQueue("q1"), Runnable(block)))
    })

    @Test
    fun dr1_realtimeStartOpensWithIdAndToken() {
        val client = InstallationsClient()
        // The sources are completed only after the run, and the fields are filled afterwards. So
        // kind 0 waits on both the id and the token before opening the connection.
        val conn = RealtimeConnection(client, Runnable::run).also { run(0, it) }
        client.idSource.complete("id-1")
        client.tokenSource.complete("tok-1")
        assertEquals(listOf("id-1", "tok-1", true), listOf(conn.installationId, conn.authToken, conn.inProgress))
    }

    @Test
    fun dr2_drainsTasksInOrderWithAndWithoutFineLog() {
        val ran = ArrayList<String>()
        val lines = ArrayList<String>()
        val handler = object : Handler() { override fun publish(r: LogRecord) { lines.add(r.message) }; override fun flush() = Unit; override fun close() = Unit }
        TaskScheduler.logger.addHandler(handler)
        // At FINE the scheduler logs a start and a finish line per task; at INFO it logs nothing.
        // Two tasks give the 4 lines asserted below.
        for (level in listOf(Level.FINE, Level.INFO)) {
            TaskScheduler.logger.level = level
            drain(Runnable::run, "a" to { ran.add("a") }, "b" to { ran.add("b") })
        }
        TaskScheduler.logger.removeHandler(handler)
        assertEquals(listOf("a", "b", "a", "b"), ran)
        assertTrue(lines.toString(), lines.size == 4 && lines[0].matches(Regex("q1 starting +: a")) && lines[3].matches(Regex("q1 finished run in .*: b")))
    }

    @Test
    fun dr2_failingTaskResubmitsRunnerAndRethrows() {
        // The failing task throws on the calling thread. The queued "next" task still runs on the
        // single pool thread, and awaitTermination waits for it before ran is checked.
        val pool = ThreadPoolExecutor(1, 1, 0, SECONDS, LinkedBlockingQueue())
        val ran = CopyOnWriteArrayList<String>()
        val error = assertThrows(IllegalStateException::class.java) { drain(pool, "bad" to { error("boom") }, "next" to { ran.add("next") }) }
        pool.shutdown()
        assertTrue(error.message == "boom" && pool.awaitTermination(5, SECONDS))
        assertEquals(listOf("next"), ran)
    }

    private inner class Room {
        val db: SQLiteDatabase = SQLiteDatabase.create(null)
        val tracker = TableChangeTracker(TrackedDatabase(db))
        /**
         * Maps table ids 0, 1 and 2 to the names reported to the observer.
         */
        val observer = ObserverEntry(intArrayOf(0, 1, 2), arrayOf("users", "songs", "tags"))

        init {
            db.execSQL("CREATE TABLE $LOG (table_id INTEGER PRIMARY KEY, invalidated INTEGER NOT NULL DEFAULT 0)")
            // Rows 0 and 2 are flagged, so a successful run should report users and tags.
            db.execSQL("INSERT INTO $LOG VALUES (0, 1), (1, 0), (2, 1)")
            tracker.cleanupStatement = db.compileStatement("UPDATE $LOG SET invalidated = 0 WHERE invalidated = 1")
            tracker.observers[Any()] = observer
            tracker.pendingRefresh.set(true)
        }

        fun run() = run(2, tracker)

        fun pending() = DatabaseUtils.longForQuery(db, "SELECT count(*) FROM $LOG WHERE invalidated = 1", null)
    }

    @Test
    fun dr3_invalidatedTablesReadClearedAndNotified() {
        val room = Room()
        // The observer gets one set of names. Cleanup clears every flag and pendingRefresh, so
        // reading ids afterwards returns an empty set.
        val ids = room.run().readInvalidatedTableIds()
        assertEquals(listOf(setOf("users", "tags")), room.observer.invalidated)
        assertEquals(listOf(0L, false, emptySet<Int>()), listOf(room.pending(), room.tracker.pendingRefresh.get(), ids))
        room.db.close()
    }

    @Test
    fun dr3_skipsInTransactionNotReadyOrIdleAndLogsClosedDb() {
        // Each room blocks the refresh differently: an open transaction, no cleanup statement, or
        // pendingRefresh already false. In all three the two flagged rows stay and nobody is
        // notified. Only the room without a cleanup statement keeps pendingRefresh true.
        val rooms = listOf(Room().apply { db.beginTransaction() }, Room().apply { tracker.cleanupStatement = null }, Room().apply { tracker.pendingRefresh.set(false) })
        rooms.forEach { it.run() }
        rooms[0].db.endTransaction()
        assertEquals(listOf(false, true, false), rooms.map { it.tracker.pendingRefresh.get() })
        for (room in rooms) assertEquals(2L to emptyList<Any>(), room.pending() to room.observer.invalidated).also { room.db.close() }
        // With the database closed, the run logs a warning, notifies no one and leaves the close
        // lock's read count at 0.
        val closed = Room().apply { db.close(); run() }
        assertEquals(emptyList<Any>() to 0, closed.observer.invalidated to closed.tracker.database.closeLock.readLockCount)
        assertEquals(listOf("Cannot run invalidation tracker. Is the db closed?"), logs("ROOM"))
    }

    @Test
    fun dr4_releaseStartTriggerAndRegister() {
        val session = DrmSession(1)
        val drm = SampleBuffer("dispatcher").apply { drmSession = session }
        val extractor = MediaExtractor()
        val holder = ExtractorHolder().apply { this.extractor = extractor; input = "in" }
        run(3, MediaLoaderPeriod(arrayOf(drm), holder))
        // Kind 3 releases the DRM session under the buffer's name, nulls drmSession, releases the
        // extractor and clears holder.extractor and holder.input.
        assertEquals(listOf("dispatcher", null, true, null, null), session.releasedBy + listOf(drm.drmSession, extractor.released, holder.extractor, holder.input))
        val uploader = MeasurementUploader("prod")
        DispatchRunnable(uploader, ConstructorTag()).run()
        assertTrue(uploader.initialized && uploader.localStore.databaseReady && uploader.uploadState.firstRunTime.read() > 0L && uploader.config.environment == "prod")
        DispatchRunnable(uploader.uploadTrigger!!, true).run()
        assertEquals(2, uploader.processedRuns)
        val latch = CountDownLatch(1)
        // Eligibility state 1 leads kind 7 to call triggerRegistrar. The test waits up to 5
        // seconds on a latch for that call.
        run(7, MeasurementService(ServiceConfig(), Eligibility().apply { state = 1L }).apply { triggerRegistrar = Runnable(latch::countDown) })
        assertTrue(latch.await(5, SECONDS))
    }

    @Test
    fun dr5_backgroundTransition() {
        val monitor = LifecycleMonitor(MeasurementService(ServiceConfig(), Eligibility()))
        // 1500 reaches the session timer; 42 becomes the first field of the single logged "_ab"
        // event, with origin "auto".
        run(5, BackgroundTransition(BackgroundTransition.Host(monitor), 1500L, 42L))
        assertTrue(monitor.backgrounded && monitor.prefs.backgroundMarker.value)
        assertEquals(listOf("Application going to the background") to 1500L, monitor.log.debugLog.messages to monitor.sessionTimer.finishedAfter)
        assertEquals(listOf(42L, "auto", "_ab"), monitor.logger.events.single().let { listOf(it[0], it[2], it[3]) })
    }

    @Test
    fun dr6_wakeLockForceReleasedAndCallbackFired() {
        // Three holds across one acquisition are all dropped by kind 8, and the force-release line
        // is logged.
        val lock = WakeLockHolder("sync").apply { heldCount = 3; acquisitions["job"] = 1 }.also { run(8, it) }
        assertFalse(lock.isHeld())
        assertEquals(listOf("sync ** IS FORCE-RELEASED ON TIMEOUT **"), logs("WakeLock"))
        var fired = 0
        run(9, CallbackRegistration(CompletionCallback { fired++ }))
        assertEquals(1, fired)
    }

    @Test
    fun dr7_viewHelpers() {
        val resent = listOf(7, 10).map { action ->
            val view = AndroidComposeView(ctx).apply { S0 = 9L; R0 = MotionEvent.obtain(0L, 5L, action, 1f, 2f, 0) }
            run(10, view).let { view.handledEvents.map { it.actionMasked to it.eventTime } }
        }
        // Traced: action 7 is resent as action 7 and action 10 as action 2, both at time 9.
        assertEquals(listOf(listOf(7 to 9L), listOf(2 to 9L)), resent)
        val list = ListView(ctx).apply { adapter = ArrayAdapter(ctx, android.R.layout.simple_list_item_1, (1..99).map { "$it" }) }
        list.layout(0, 0, 200, 200)
        // The scroller starts running with a pending reset and a ramp delta of 10. The two runs
        // 250 ms apart move the list off position 0.
        val scroller = ListAutoScroller(list, list).apply { running = true; needsReset = true; ramp.deltaY = 10f }
        run(11, scroller)
        SystemClock.sleep(250)
        run(11, scroller)
        assertTrue(list.firstVisiblePosition > 0)
        val pager = ViewPager().apply { scrollState = 2 }.also { run(12, it) }
        val settled = BottomSheetBehavior<View>().apply { L = 2 }
        run(13, SettleTracker(settled, 3))
        val drag = DragController().apply { dragState = 1 }.also { run(15, it); run(18, View(ctx)) }
        // Kind 12 sets pager scrollState 2 to 0 and populates once. Kind 13 settles the sheet to
        // 3. Kind 15 resets dragState to 0.
        assertEquals(listOf(0, 1, 3, 0), listOf(pager.scrollState, pager.populateCount, settled.L, drag.dragState))
        // Kind 18 on a plain view shows the soft keyboard.
        assertTrue(shadowOf(ctx.getSystemService(InputMethodManager::class.java)).isSoftInputVisible)
    }

    private class Job(val result: ListenableWorker.Result?) : Worker() {
        /**
         * A null result makes the job throw IOException("disk"), the path kind 19 must report
         * through the future.
         */
        override fun a() = result ?: throw IOException("disk")
    }

    @Test
    fun dr8_workerOutcomeMenuRebuildAndPosts() {
        val ok = Job(ListenableWorker.Result()).also { run(19, it) }
        assertSame(ok.result, ok.E.get())
        val failing = Job(null).also { run(19, it) }
        // The future fails with an ExecutionException whose cause is the IOException.
        assertEquals("disk", assertThrows(ExecutionException::class.java) { failing.E.get() }.cause!!.message)
        val calls = ArrayList<String>()
        val (cb, menu) = Window.Callback::class.java to MenuModel::class.java
        run(20, ToolbarController(recorder(cb, calls), recorder(menu, calls)))
        run(20, ToolbarController(recorder(cb, calls) { it != "onPreparePanel" }, recorder(menu, calls)))
        val rebuild = listOf("pauseUpdates", "clear", "onCreatePanelMenu", "onPreparePanel")
        // A rebuild pauses updates, clears the menu, creates and prepares the panel, then resumes.
        // When onPreparePanel answers false, the menu is cleared again before resuming.
        assertEquals(rebuild + "resumeUpdates" + rebuild + "clear" + "resumeUpdates", calls)
        var updates = 0
        run(14, RefreshCoordinator { updates++ })
        val flag = ThreadLocal<Boolean>().also { run(16, ResetterOnMainThread(it)) }
        val live = MutableLiveData<String>().apply { f = "posted" }.also { run(17, it) }
        val drawable = FrameDrawable(2).apply { frame = 1 }.also { run(21, it) }
        // Kind 14 triggers one update, kind 16 sets the thread-local, kind 17 posts f as data, and
        // kind 21 resets the frame to 0 with one invalidation.
        assertEquals(listOf(1, true, "posted", 0, 1), listOf(updates, flag.get(), live.data, drawable.frame, drawable.invalidations))
    }

    @Test
    fun dr9_rpcTimeoutAndConnectionEvents() {
        // Running kind 22 twice still yields a single TIMEOUT failure and one "No response" log
        // line.
        val pending = CompletionSource().also { run(22, it); run(22, it) }
        assertEquals("TIMEOUT" to listOf("No response"), pending.task.exception!!.message to logs("Rpc"))
        val conn = ApiConnection(ApiClient()).also { run(23, it); run(24, c_2(0, it)) }
        // Kind 23 reconnects once; kind 24 records the signed-out disconnect reason with the
        // client's class name.
        assertEquals(1 to "connection.ApiClient disconnecting because it was signed out.", conn.reconnects to conn.client.disconnectReason)
        var code = 0
        run(25, ConnectionManager { code = it.code })
        assertEquals(4, code)
        assertThrows(NullPointerException::class.java) { DispatchRunnable(ConnectionOwner(), PendingCall()).run() }
    }

    @Test
    fun dr10_fingerprintResetOrWarning() {
        val vm = FingerprintViewModel().also { run(27, FingerprintDialog(ctx, it)) }
        val idle = FingerprintViewModel().also { run(27, FingerprintDialog(null, it)) }
        // With a context, kind 27 sets state 1 and a resource-string help text. Without one, the
        // model is left unchanged and a warning is logged.
        assertEquals(1 to "string 0x7f120089", vm.state to vm.helpText)
        assertEquals(0 to null, idle.state to idle.helpText)
        assertEquals(listOf("Not resetting the dialog. Context is null."), logs("FingerprintFragment"))
    }
}
