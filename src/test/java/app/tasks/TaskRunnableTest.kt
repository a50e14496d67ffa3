package app.tasks

import android.app.Activity
import android.content.Intent
import android.graphics.SurfaceTexture
import android.net.ConnectivityManager
import android.os.Looper
import android.view.MotionEvent
import android.view.Surface
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.Toast
import androidx.compose.ui.platform.AndroidComposeView
import androidx.lifecycle.Lifecycle.Event.ON_PAUSE
import androidx.lifecycle.Lifecycle.Event.ON_STOP
import androidx.lifecycle.ProcessLifecycleOwner
import app.bridge.TaggedDelegate
import app.device.EmojiMetadataHolder
import app.dispatch.InputHolder
import app.dispatch2.Callback
import emoji.FontInfo
import emoji.FontRequestWorker
import io.sentry.*
import io.sentry.android.core.*
import io.sentry.android.replay.ReplayIntegration
import io.sentry.protocol.SentryId
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowInputMethodManager
import org.robolectric.shadows.ShadowToast
import textinput.InputRequestType.*
import java.io.File
import java.nio.ByteBuffer
import java.nio.file.Files
import java.util.Date

/** Records restartInput calls next to the shadow's show/hide, in order. */
@Implements(InputMethodManager::class)
class RecordingImm : ShadowInputMethodManager() {
    @Implementation
    override fun restartInput(view: View?) { calls.add("restart") }

    companion object { val calls = ArrayList<String>() }
}

private class Logs : ILogger {
    val lines = ArrayList<String>()
    override fun log(level: SentryLevel, message: String, vararg args: Any?) { lines.add("$level $message") }
    override fun log(level: SentryLevel, message: String, throwable: Throwable?) = log(level, message)
    override fun log(level: SentryLevel, throwable: Throwable?, message: String, vararg args: Any?) = log(level, message)
    override fun isEnabled(level: SentryLevel?) = true
}

@RunWith(RobolectricTestRunner::class)
class TaskRunnableTest {
    private val ctx get() = RuntimeEnvironment.getApplication()
    private fun run(kind: Int, target: Any) = TaskRunnable(kind, target).run()
    private fun <T : Any> T.ran(kind: Int) = also { run(kind, it) }

    @Test
    fun tk1_countDownsCompleteFailAndThrow() {
        val task = CountDownTask(2)
        run(0, task)
        assertFalse(task.done)
        run(0, task)
        assertTrue(task.done && task.error == null)
        val over = CountDownTask(0).ran(0)
        assertTrue(over.error is IllegalStateException)
        run(0, over)
        assertEquals(-1L, over.count)
        var completed = 0
        val countdown = counters.CountdownTask(1) { completed++ }.ran(2)
        assertEquals(1, completed)
        assertEquals("-1", assertThrows(IllegalStateException::class.java) { run(2, countdown) }.message)
    }

    @Test
    fun tk2_surfaceDeferredAndQueued() {
        val texture = SurfaceTexture(0)
        val set = ArrayList<Surface?>()
        val holder = surface.SurfaceHolder().apply { surface = Surface(texture); this.texture = texture; listeners.add(surface.SurfaceHolder.Listener { set.add(it) }) }.ran(3)
        assertEquals(listOf(null, null, null), set + holder.surface + holder.texture)
        var runs = 0
        val deferred = activity.DeferredRunnableHolder { runs++ }.ran(16).ran(16)
        assertEquals(1, runs)
        assertNull(deferred.runnable)
        val queue = queue.QueuedActions()
        val actions = ArrayList<String>()
        listOf("a", "b", "c").forEach { name -> queue.items.add(queueitems.QueuedAction { actions.add(name); if (name == "b") queue.current = name }) }
        run(8, queue)
        assertEquals(listOf("a", "b"), actions)
        assertEquals(1, queue.items.size)
    }

    @Test
    fun tk3_keyboardAndComposePasses() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val edit = EditText(activity).also { activity.setContentView(it) }
        run(4, edit)
        assertTrue(shadowOf(activity.getSystemService(InputMethodManager::class.java)).isSoftInputVisible)
        val compose = AndroidComposeView(ctx).apply { previousMotionEvent = MotionEvent.obtain(0, 0, 10, 0f, 0f, 0) }.ran(5)
        assertEquals(10, compose.handledEvents.single().actionMasked)
        compose.previousMotionEvent = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0)
        assertThrows(IllegalStateException::class.java) { run(5, compose) }
        val pass = layout.LayoutPass(compose).ran(6)
        assertEquals(listOf(1, 1, false), listOf(compose.layoutPasses, pass.semanticsChecks, pass.pending))
    }

    @Test
    @Config(shadows = [RecordingImm::class])
    fun tk3_inputRequestsFolded() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val edit = EditText(activity).also { activity.setContentView(it) }
        shadowOf(activity.getSystemService(InputMethodManager::class.java)).setSoftInputVisibilityHandler { RecordingImm.calls.add(if (it) "show" else "hide") }
        fun fold(vararg requests: textinput.InputRequestType): List<String> {
            RecordingImm.calls.clear()
            val session = textinput.InputSession(edit, lazyvalue.InputMethodLazy(activity), InputHolder(TaggedDelegate(0, edit)))
            val controller = textinput.InputSessionController(session).apply { requests.forEach { queue.add(it) } }.ran(13)
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(0, controller.queue.size)
            return ArrayList(RecordingImm.calls)
        }
        assertEquals(listOf("hide", "restart"), fold(ShowKeyboard, Restart))
        assertEquals(listOf("hide", "restart"), fold(Restart, ShowKeyboard))
        assertEquals(listOf("restart", "show"), fold(Restart, RestartWithFocus))
        assertEquals(listOf("show"), fold(HideKeyboard, ShowKeyboard))
    }

    @Test
    fun tk4_emojiFontLoadAndPrefetch() {
        val file = File.createTempFile("emoji", ".ttf").apply {
            writeBytes(ByteBuffer.allocate(61).putInt(0x10000).putShort(1).put(ByteArray(6)).putInt(0x6D657461).putInt(0).putInt(28).putInt(33)
                .putInt(1).putInt(0).putInt(0).putInt(1).putInt(0x456D6A69).putInt(28).putInt(5).put("emoji".toByteArray()).array())
        }
        val results = ArrayList<Any>()
        val callback = object : FontRequestWorker.Callback {
            override fun onLoaded(metadata: EmojiMetadataHolder) { results.add(String(ByteArray(5).also { (metadata.metadata as ByteBuffer).get(it) })) }
            override fun onFailed(throwable: Throwable) { results.add(throwable.message!!) }
        }
        fun load(info: FontInfo) = FontRequestWorker(ctx, info).apply { this.callback = callback }.ran(10)
        val worker = load(FontInfo(0, file.path))
        load(FontInfo(1, file.path))
        load(FontInfo(0, "/missing.ttf"))
        FontRequestWorker(ctx, FontInfo(0, file.path)).ran(10)
        assertEquals(listOf("emoji", "fetchFonts result is not OK. (1)", "Unable to open file."), results)
        assertNull(worker.callback)
        val fonts = fontprefetch.FontPrefetcher.Manager()
        run(19, fontholders.FontHolder(fontprefetch.FontPrefetcher(fonts)))
        assertEquals(1, fonts.prefetches)
    }

    @Test
    fun tk5_lifecyclePauseStopAndJoinedStrings() {
        val owner = ProcessLifecycleOwner().apply { resumedCounter = 1; pauseSent = false; stopSent = false }.ran(12)
        assertTrue(owner.registry.events.isEmpty())
        owner.resumedCounter = 0
        run(12, owner)
        assertEquals(listOf(ON_PAUSE, ON_STOP), owner.registry.events)
        assertTrue(owner.stopSent)
        val prefs = ctx.getSharedPreferences("recent", 0)
        run(14, support.PrefsStringWriter(prefs, "words", ";").apply { strings.add("a"); strings.add("b") })
        assertEquals("a;b;", ctx.getSharedPreferences("recent", 0).getString("words", null))
    }

    @Test
    fun tk6_handOnsReachTheirTargets() {
        run(1, k1(Toast.makeText(ctx, "hi", Toast.LENGTH_SHORT)))
        assertEquals("hi", ShadowToast.getTextOfLatestToast())
        val ran = ArrayList<String>()
        run(7, compose.ComposeTask { ran.add("compose") })
        run(9, views.ViewTask { ran.add("view") })
        run(17, activity.DeferredTask { ran.add("deferred") })
        run(23, object : io.intercom.android.sdk.IntercomStatusCallback {
            override fun onSuccess() { ran.add("success") }
            override fun onFailure(intercomError: io.intercom.android.sdk.IntercomError) {}
        })
        assertEquals(listOf("compose", "view", "deferred", "success"), ran)
        val bridge = bridge.CallbackBridge(targets.CallbackTarget()).ran(11)
        val callback = (bridge.target as targets.CallbackTarget).callbacks.single() as Callback
        assertEquals(listOf(17, bridge), listOf(callback.kind, callback.owner))
        val request = com.google.firebase.messaging.I_2(Intent("push"), com.google.firebase.messaging.ResultSource()).ran(15)
        val worker = androidx.work.CoroutineWorker().apply { future.cancel(true) }.ran(18)
        val platform = io.flutter.plugin.platform.g_2().ran(20)
        val intercom = io.intercom.android.sdk.Intercom().ran(21)
        val nexus = io.intercom.android.sdk.NexusWrapper().ran(22)
        val video = io.intercom.android.sdk.blocks.views.VideoPreviewView().ran(24)
        val hub = H_2().also { run(25, d_2(d_2.Watcher(it))) }
        val timer = p_2().ran(26)
        val lifecycle = AppLifecycleIntegration().apply { registered = true }.ran(27)
        assertEquals(listOf(true, true, false, 1, 1, 1, true, true, false),
            listOf(request.b.done, worker.jobCancelled, platform.enabled, intercom.runs, nexus.runs, video.runs, hub.sessionEnded, timer.lastFlag, lifecycle.registered))
    }

    @Test
    fun tk7_networkCallbackUnregisteredOnce() {
        val manager = ctx.getSystemService(ConnectivityManager::class.java)
        val callback = object : ConnectivityManager.NetworkCallback() {}
        manager.registerDefaultNetworkCallback(callback)
        val logs = Logs()
        val integration = NetworkBreadcrumbsIntegration(ctx, logs).apply { networkCallback = callback }.ran(28).ran(28)
        assertTrue(shadowOf(manager).networkCallbacks.isEmpty())
        assertNull(integration.networkCallback)
        assertEquals(listOf("DEBUG NetworkBreadcrumbsIntegration removed."), logs.lines)
    }

    private val dir by lazy { Files.createTempDirectory("replay").toFile() }
    private val segment = "config.height=640\nconfig.width=360\nconfig.frame-rate=10\nconfig.bit-rate=100000\nsegment.id=3\n" +
        "segment.timestamp=1970-01-01T00:00:05Z\nreplay.type=SESSION\nreplay.screen-at-start=Home\nreplay.recording={\"F\":[{\"timestamp\":8000},{\"timestamp\":6000}]}\n"

    /** Stores [id] as the scope's replay id (N1_2 kind 7), writes the replay folder, and resumes it. */
    private fun resume(id: SentryId, lines: String?, vararg frames: Long, hub: H_2? = H_2(), options: SentryOptions = SentryOptions().apply { cacheDirPath = dir.path }): Pair<String?, File> {
        N1_2(io.sentry.cache.f_2(options), 7, id).run()
        val folder = File(dir, "replay_$id").apply { mkdirs() }
        lines?.let { File(folder, ".ongoing_segment").writeText(it) }
        frames.forEach { File(folder, "$it.jpg").writeBytes(ByteArray(1)) }
        return ReplayIntegration(options, hub).ran(-1).finishedReplayId to folder
    }

    @Test
    fun tk8_replayResumedFromCacheAndSent() {
        val options = SentryOptions().apply { cacheDirPath = dir.path }
        N1_2(io.sentry.cache.f_2(options), 10, listOf(mapOf("category" to "nav"))).run()
        val (id, hub) = SentryId() to H_2()
        assertEquals(id.toString(), resume(id, segment, 9000, 5000, 4000, hub = hub, options = options).first)
        val (event, hint) = hub.replays.single()
        event as Map<*, *>
        assertEquals(listOf(3, Date(5000), 4100L, D1_2.SESSION, "Home", listOf(mapOf("category" to "nav"))),
            listOf(event["segment_id"], event["timestamp"], event["duration"], event["type"], event["screen"], event["breadcrumbs"]))
        assertEquals(listOf(5000L, 9000L), (event["frames"] as List<*>).map { (it as io.sentry.android.replay.ReplayFrame).timestamp })
        assertEquals(listOf(6000.0, 8000.0), (hint.f as ReplayRecording).F!!.map { (it as Map<*, *>)["timestamp"] })

        val buffered = H_2()
        resume(SentryId(), segment.replace("SESSION", "BUFFER"), 7500, 7000, hub = buffered)
        assertEquals(listOf(0, Date(7000), 600L), (buffered.replays.single().first as Map<*, *>).let { listOf(it["segment_id"], it["timestamp"], it["duration"]) })
        assertNotEquals("", resume(SentryId(), segment, 5000, hub = null).first)
    }

    @Test
    fun tk8_failuresDeleteTheReplayAndReportEmpty() {
        val hub = H_2()
        for ((lines, frames) in listOf(null to 5000L, segment.replace("width=360", "width=wide") to 5000L, segment.replace("segment.id=3\n", "") to 5000L,
            segment.replace("segment.id=3", "segment.id=-1") to 5000L, segment.replace("type=SESSION", "type=LIVE") to 5000L, segment to null)) {
            val (reported, folder) = resume(SentryId(), lines, *listOfNotNull(frames).toLongArray(), hub = hub)
            assertEquals("", reported)
            assertFalse(folder.exists())
        }
        assertEquals("", resume(SentryId.EMPTY_ID, segment, 5000, hub = hub).first)
        val noCache = SentryOptions()
        assertEquals("", ReplayIntegration(noCache, hub).ran(-1).finishedReplayId)
        File(dir, ".scope-cache/replay.json").delete()
        assertEquals("", ReplayIntegration(SentryOptions().apply { cacheDirPath = dir.path }, hub).ran(-1).finishedReplayId)
        assertTrue(hub.replays.isEmpty())
    }
}
