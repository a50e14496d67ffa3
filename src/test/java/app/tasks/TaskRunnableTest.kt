/*
 * TaskRunnable(kind, target).run() performs an action chosen by the integer kind on its target.
 * Each test builds targets for a group of kinds and checks the state they are left in. The ran
 * extension runs one kind on a receiver and returns that receiver, so calls can be chained and
 * assertions can read the result. RecordingImm replaces the input method manager under Robolectric
 * and appends to a shared list, which tk3 clears before each run and reads after idling the main
 * looper. The replay tests write a replay folder with segment properties and frame files, run kind
 * -1 on a ReplayIntegration, then check what reached H_2 and whether the folder is still there.
 */
package app.tasks

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.*
import android.view.inputmethod.InputMethodManager
import android.widget.*
import androidx.compose.ui.platform.AndroidComposeView
import androidx.lifecycle.Lifecycle.Event.*
import androidx.lifecycle.ProcessLifecycleOwner
import app.dispatch.InputHolder
import com.google.firebase.messaging.*
import emoji.*
import io.sentry.*
import io.sentry.android.core.*
import io.sentry.android.replay.*
import io.intercom.android.sdk.*
import io.sentry.protocol.SentryId
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.*
import org.robolectric.shadows.*
import surface.SurfaceHolder
import textinput.InputRequestType.*
import java.io.File
import java.nio.ByteBuffer
import java.util.Date

/** Records input method calls in order. */
@Implements(InputMethodManager::class)
class RecordingImm : ShadowInputMethodManager() {
    @Implementation
    override fun restartInput(view: View?) { calls.add("restart") }
    @Implementation
    override fun hideSoftInputFromWindow(token: android.os.IBinder?, flags: Int) = calls.add("hide")
    @Implementation
    override fun showSoftInput(view: View?, flags: Int) = calls.add("show")
    /**
     * A single list shared by every instance and every test, so any reader must clear it before
     * acting.
     */
    companion object { val calls = ArrayList<String>() }
}

@RunWith(RobolectricTestRunner::class)
class TaskRunnableTest {
    private val ctx get() = RuntimeEnvironment.getApplication()
    private fun run(kind: Int, target: Any) = TaskRunnable(kind, target).run()
    /**
     * Runs the given kind on the receiver and returns the receiver, so a test can chain several
     * kinds and then read the receiver's state.
     */
    private fun <T : Any> T.ran(kind: Int) = also { run(kind, it) }

    @Test
    fun tk1_countDowns() {
        val task = CountDownTask(2).ran(0)
        // A count of 2 is done only after the second run, and no error is set.
        assertEquals(listOf(false, true, null), listOf(task.done, task.ran(0).done, task.error))
        val over = CountDownTask(0).ran(0).ran(0)
        // Starting from 0, the two runs leave an IllegalStateException as the error and the count
        // at -1.
        assertEquals(listOf(true, -1L), listOf(over.error is IllegalStateException, over.count))
        var completed = 0
        val countdown = counters.CountdownTask(1) { completed++ }.ran(2)
        assertEquals(1, completed)
        // Kind 2 calls its callback once when the count of 1 is reached. A further run throws with
        // the count, -1, as its message.
        assertEquals("-1", assertThrows(IllegalStateException::class.java) { run(2, countdown) }.message)
    }

    @Test
    fun tk2_surfaceDeferredAndQueued() {
        val (texture, set) = android.graphics.SurfaceTexture(0) to ArrayList<Surface?>()
        val holder = SurfaceHolder().apply { surface = Surface(texture); this.texture = texture; listeners.add(SurfaceHolder.Listener { set.add(it) }) }.ran(3)
        // Kind 3 passes null to each listener and clears both the surface and the texture.
        assertEquals(listOf(null, null, null), set + holder.surface + holder.texture)
        var runs = 0
        // Two kind-16 runs call the runnable only once and leave the runnable field null.
        val deferred = activity.DeferredRunnableHolder { runs++ }.ran(16).ran(16)
        val (queue, actions) = queue.QueuedActions() to ArrayList<String>()
        listOf("a", "b", "c").forEach { name -> queue.items.add(queueitems.QueuedAction { actions.add(name); if (name == "b") queue.current = name }) }
        // Kind 8 runs queued actions until one of them sets current: a and b run, and c stays
        // queued.
        run(8, queue)
        assertEquals(listOf(1, null, listOf("a", "b"), 1), listOf(runs, deferred.runnable, actions, queue.items.size))
    }

    @Test
    @Config(shadows = [RecordingImm::class])
    fun tk3_keyboardComposeAndFolding() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().windowFocusChanged(true).get()
        val edit = EditText(activity).also { activity.setContentView(it) }
        // Clears the shared list, runs the kind, then idles the main looper so that posted input
        // method calls are recorded before the list is copied.
        fun calls(kind: Int, target: Any) = RecordingImm.calls.apply { clear(); run(kind, target); shadowOf(Looper.getMainLooper()).idle() }.toList()
        // Kind 4 shows the keyboard for the view.
        assertEquals(listOf("show"), calls(4, edit))
        val compose = AndroidComposeView(ctx).apply { previousMotionEvent = MotionEvent.obtain(0, 0, 10, 0f, 0f, 0) }.ran(5)
        // Kind 5 resends the stored event, whose action is 10.
        assertEquals(10, compose.handledEvents.single().actionMasked)
        compose.previousMotionEvent = MotionEvent.obtain(0, 0, 0, 0f, 0f, 0)
        // A stored event with action 0 makes kind 5 throw.
        assertThrows(IllegalStateException::class.java) { run(5, compose) }
        val pass = layout.LayoutPass(compose).ran(6)
        // Kind 6 performs one layout pass and one semantics check, and clears pending.
        assertEquals(listOf(1, 1, false), listOf(compose.layoutPasses, pass.semanticsChecks, pass.pending))
        fun fold(vararg requests: textinput.InputRequestType): List<String> {
            val session = textinput.InputSession(edit, lazyvalue.InputMethodLazy(activity), InputHolder(app.bridge.TaggedDelegate(0, edit)))
            val controller = textinput.InputSessionController(session).apply { requests.forEach(queue::add) }
            // Kind 13 drains every queued request, whatever calls it ends up making.
            return calls(13, controller).also { assertEquals(0, controller.queue.size) }
        }
        // Show and restart, in either order, become a hide followed by a restart.
        assertEquals(listOf("hide", "restart"), fold(ShowKeyboard, Restart))
        assertEquals(listOf("hide", "restart"), fold(Restart, ShowKeyboard))
        // Restart with focus adds a show after the restart. A hide followed by a show leaves only
        // the show.
        assertEquals(listOf("restart", "show"), fold(Restart, RestartWithFocus))
        assertEquals(listOf("show"), fold(HideKeyboard, ShowKeyboard))
    }

    @Test
    fun tk4_emojiFontLoadAndPrefetch() {
        // The buffer ends with the five bytes of emoji, which is the text a successful load
        // reports as its metadata.
        val font = ByteBuffer.allocate(61).putInt(0x10000).putShort(1).put(ByteArray(6)).putInt(0x6D657461).putInt(0).putInt(28).putInt(33)
            .putInt(1).putInt(0).putInt(0).putInt(1).putInt(0x456D6A69).putInt(28).putInt(5).put("emoji".toByteArray()).array()
        val file = File.createTempFile("emoji", ".ttf").apply { writeBytes(font) }
        val results = ArrayList<Any>()
        val callback = object : FontRequestWorker.Callback {
            override fun onLoaded(metadata: app.device.EmojiMetadataHolder) { results.add(Charsets.UTF_8.decode(metadata.metadata as ByteBuffer).toString()) }
            override fun onFailed(throwable: Throwable) { results.add(throwable.message!!) }
        }
        fun load(info: FontInfo) = FontRequestWorker(ctx, info).apply { this.callback = callback }.ran(10)
        // Three loads are made: kind 0 of a real file, kind 1 of the same file, and kind 0 of a
        // path that does not exist.
        val worker = load(FontInfo(0, file.path)).also { load(FontInfo(1, file.path)); load(FontInfo(0, "/missing.ttf")) }
        // A worker without a callback runs without adding any result.
        FontRequestWorker(ctx, FontInfo(0, file.path)).ran(10)
        // Each failure reports its own message. The final null is the first worker's callback,
        // which has been cleared by the time its load finishes.
        assertEquals(listOf("emoji", "fetchFonts result is not OK. (1)", "Unable to open file.", null), results + worker.callback)
        // Kind 19 triggers exactly one prefetch on the manager.
        assertEquals(1, fontprefetch.FontPrefetcher.Manager().also { run(19, fontholders.FontHolder(fontprefetch.FontPrefetcher(it))) }.prefetches)
    }

    @Test
    fun tk5_lifecycleAndPrefs() {
        val owner = ProcessLifecycleOwner().apply { resumedCounter = 1; pauseSent = false; stopSent = false }.ran(12)
        // While resumedCounter is 1, kind 12 sends no events.
        assertTrue(owner.registry.events.isEmpty())
        owner.apply { resumedCounter = 0 }.ran(12)
        // With the counter at 0, it sends ON_PAUSE then ON_STOP and sets stopSent.
        assertEquals(listOf(ON_PAUSE, ON_STOP, true), owner.registry.events + owner.stopSent)
        run(14, support.PrefsStringWriter(ctx.getSharedPreferences("p", 0), "w", ";").apply { strings.add("a"); strings.add("b") })
        // Kind 14 writes the strings under the key w, each followed by the separator.
        assertEquals("a;b;", ctx.getSharedPreferences("p", 0).getString("w", null))
    }

    @Test
    fun tk6_handOns() {
        // Kind 1 shows the wrapped toast.
        run(1, k1(Toast.makeText(ctx, "hi", 0)))
        assertEquals("hi", ShadowToast.getTextOfLatestToast())
        val ran = ArrayList<String>()
        run(7, compose.ComposeTask { ran.add("compose") })
        run(9, views.ViewTask { ran.add("view") })
        run(17, activity.DeferredTask { ran.add("deferred") })
        run(23, object : IntercomStatusCallback { override fun onSuccess() { ran.add("success") }; override fun onFailure(e: IntercomError) {} })
        // Kinds 7, 9, 17 and 23 each call their wrapped callback, in the order they were run.
        assertEquals(listOf("compose", "view", "deferred", "success"), ran)
        val bridge = bridge.CallbackBridge(targets.CallbackTarget()).ran(11)
        // Kind 11 registers exactly one callback, with kind 17, whose owner is the bridge itself.
        val callback = (bridge.target as targets.CallbackTarget).callbacks.single() as app.dispatch2.Callback
        val request = I_2(Intent("push"), ResultSource()).ran(15)
        val worker = androidx.work.CoroutineWorker().apply { future.cancel(true) }.ran(18)
        val platform = io.flutter.plugin.platform.g_2().ran(20)
        val (intercom, nexus) = Intercom().ran(21) to NexusWrapper().ran(22)
        val video = io.intercom.android.sdk.blocks.views.VideoPreviewView().ran(24)
        val hub = H_2().also { run(25, d_2(d_2.Watcher(it))) }
        val lifecycle = AppLifecycleIntegration().apply { registered = true }.ran(27)
        // The values, in order: the callback's kind and owner; request done; job cancelled after
        // its future was cancelled; platform not enabled; one run each for intercom, nexus and
        // video; session ended; the last flag of p_2; and lifecycle still registered after kind
        // 27.
        assertEquals(listOf(17, bridge, true, true, false, 1, 1, 1, true, true, false), listOf(callback.kind, callback.owner, request.b.done, worker.jobCancelled,
            platform.enabled, intercom.runs, nexus.runs, video.runs, hub.sessionEnded, p_2().ran(26).lastFlag, lifecycle.registered))
    }

    @Test
    fun tk7_networkCallbackUnregistered() {
        val manager = ctx.getSystemService(ConnectivityManager::class.java)!!
        val callback = object : ConnectivityManager.NetworkCallback() {}.also { manager.registerDefaultNetworkCallback(it) }
        val integration = NetworkBreadcrumbsIntegration(ctx, NoOpLogger).apply { networkCallback = callback }.ran(28)
        // Kind 28 unregisters the callback from the manager and clears the field.
        assertTrue(shadowOf(manager).networkCallbacks.isEmpty() && integration.networkCallback == null)
    }

    /**
     * JUnit creates a new instance for each test, so each test gets its own directory, created on
     * first use.
     */
    private val dir by lazy { java.nio.file.Files.createTempDirectory("replay").toFile() }
    /**
     * Each call returns fresh options that all point at the same directory, so the stored id and
     * the folder are visible to the integration.
     */
    private fun options() = SentryOptions().apply { cacheDirPath = dir.path }
    /**
     * The recording entries are stored out of order, 8000 before 6000, and the segment starts at
     * 5000 ms.
     */
    private val segment = "config.height=640\nconfig.width=360\nconfig.frame-rate=10\nconfig.bit-rate=1\nsegment.id=3\n" +
        "segment.timestamp=1970-01-01T00:00:05Z\nreplay.type=SESSION\nreplay.screen-at-start=Home\nreplay.recording={\"F\":[{\"timestamp\":8000},{\"timestamp\":6000}]}\n"

    /** Stores [id] by N1_2 kind 7, fills its replay folder and resumes it: (id reported, folder). */
    private fun resume(id: SentryId, lines: String?, vararg frames: Long, hub: H_2? = H_2()): Pair<String?, File> {
        N1_2(io.sentry.cache.f_2(options()), 7, id).run()
        // The folder is named replay_<id> under the cache directory; the failure tests check
        // whether it still exists afterwards.
        val folder = File(dir, "replay_$id").apply { mkdirs() }
        // Passing null lines leaves no .ongoing_segment file, which is one of the failure cases.
        lines?.let { File(folder, ".ongoing_segment").writeText(it) }
        // Each frame is a one-byte file named after its timestamp.
        frames.forEach { File(folder, "$it.jpg").writeBytes(ByteArray(1)) }
        return ReplayIntegration(options(), hub).ran(-1).finishedReplayId to folder
    }

    @Test
    fun tk8_replayResumedAndSent() {
        // Kind 10 stores a breadcrumb, which the sent event then carries.
        N1_2(io.sentry.cache.f_2(options()), 10, listOf(mapOf("category" to "nav"))).run()
        val (id, hub) = SentryId() to H_2()
        // The frame at 4000 comes before the segment start at 5000, so only 5000 and 9000 are
        // sent. The duration, 4100, is 9000 − 5000 plus 100.
        assertEquals(id.toString(), resume(id, segment, 9000, 5000, 4000, hub = hub).first)
        val (event, hint) = hub.replays.single()
        event as Map<*, *>
        assertEquals(listOf(3, Date(5000), 4100L, D1_2.SESSION, "Home", listOf(mapOf("category" to "nav")), listOf(5000L, 9000L)), listOf(event["segment_id"],
            event["timestamp"], event["duration"], event["type"], event["screen"], event["breadcrumbs"], (event["frames"] as List<*>).map { (it as ReplayFrame).timestamp }))
        // The recording entries come back sorted by timestamp.
        assertEquals(listOf(6000.0, 8000.0), (hint.f as ReplayRecording).F!!.map { (it as Map<*, *>)["timestamp"] })
        val buffered = H_2().also { resume(SentryId(), segment.replace("SESSION", "BUFFER"), 7500, 7000, hub = it) }
        // For BUFFER, the segment id is 0 and the timestamp is that of the first frame, 7000. The
        // duration follows the same rule: 7500 − 7000 + 100 = 600.
        assertEquals(listOf(0, Date(7000), 600L), (buffered.replays.single().first as Map<*, *>).let { listOf(it["segment_id"], it["timestamp"], it["duration"]) })
        // Without a hub, an id is still reported.
        assertNotEquals("", resume(SentryId(), segment, 5000, hub = null).first)
    }

    @Test
    fun tk8_failuresDeleteAndReportEmpty() {
        val hub = H_2()
        // Each failing case reports an empty id and leaves no folder behind.
        fun gone(lines: String?, vararg frames: Long) = resume(SentryId(), lines, *frames, hub = hub).let { assertEquals("" to false, it.first to it.second.exists()) }
        gone(null, 5000)
        // A non-numeric width, a missing segment id, a negative segment id and an unknown replay
        // type each make the resume fail.
        listOf("width=360" to "width=wide", "segment.id=3\n" to "", "id=3" to "id=-1", "type=SESSION" to "type=LIVE").forEach { gone(segment.replace(it.first, it.second), 5000) }
        // Having no frame files at all also makes it fail.
        gone(segment)
        val emptyId = resume(SentryId.EMPTY_ID, segment, 5000, hub = hub).first
        // Deleting the stored scope file leaves no id to resume, both when the options point at
        // this directory and when they point at none.
        File(dir, ".scope-cache/replay.json").delete()
        val noIdAndNoCache = listOf(options(), SentryOptions()).map { ReplayIntegration(it, hub).ran(-1).finishedReplayId }
        assertEquals(listOf("", "", ""), noIdAndNoCache + emptyId)
        // None of the failure cases sent anything to the hub.
        assertTrue(hub.replays.isEmpty())
    }
}
