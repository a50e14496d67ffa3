package app.dispatch2

import analytics.*
import android.content.Intent
import android.graphics.*
import android.os.Looper
import android.view.*
import android.widget.FrameLayout
import androidx.fragment.app.*
import com.google.firebase.messaging.i_2
import core.*
import firebase.FirebaseApp
import http.*
import io.sentry.*
import io.sentry.android.replay.*
import io.sentry.protocol.SentryId
import jobs.*
import media.*
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import remoteconfig.*
import requests.*
import session.*
import tasks.CompletionSource
import java.io.*
import java.util.concurrent.*

@RunWith(RobolectricTestRunner::class)
class TaskRunnerTest {
    private fun run(a: Any?, b: Any?, c: Any?, k: Int) = TaskRunner(a, b, c, k).run()
    private fun src() = CompletionSource()
    private fun arms(c: AnalyticsConnector?) = ArmAssignmentTask(ArmAssignmentTask.State(object : inject.Provider<AnalyticsConnector?> { override fun get() = c }))
    private val ctx get() = RuntimeEnvironment.getApplication()
    private fun pool() = ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS, LinkedBlockingQueue())

    @Test
    fun tr1_assignmentLoggedOncePerArm() {
        val c = AnalyticsConnectorImpl()
        val task = arms(c)
        val pl = CountDownTask(JSONObject("""{"e":{"choiceId":"c1","personalizationId":"p1","armIndex":2,"group":"g"}}"""), JSONObject("""{"e":"blue"}"""))
        run(task, "e", pl, 0)
        run(task, "e", pl, 0)
        assertEquals(listOf("personalization_assignment", "_fpc"), c.events.map { it.second })
        val p = c.events[0].third
        assertEquals(listOf("fp", "e", "blue", "p1", 2, "g", "c1"), listOf(c.events[0].first, p.getString("arm_key"), p.getString("arm_value"), p.getString("personalization_id"), p.getInt("arm_index"), p.getString("group"), c.events[1].third.getString("_fpid")))
        val none = CountDownTask(JSONObject("""{"e":{"choiceId":""}}"""), JSONObject("""{"e":"x"}"""))
        for ((t, x) in listOf(task to none, task to CountDownTask(JSONObject(), pl.values), task to CountDownTask(pl.choices, JSONObject()), arms(null) to pl)) run(t, "e", x, 0)
        assertEquals(2, c.events.size)
        assertEquals(mapOf("e" to "c1"), task.state.map)
    }

    @Test
    fun tr2_mediaEventsRequestsAndPeriodQueue() {
        val m = ResourceRequestManager(null)
        val period = PeriodId("p", 7)
        val info = LoadInfo()
        val error = IllegalStateException("drm")
        run(window.WindowEvent(3, period), m, info, 1)
        run(errors.ErrorHolder(4, null), m, error, -1)
        val holder = playlist.SourceHolder("uid").apply { periodIds.add(period); firstWindowIndex = 5 }
        val channel = app.device.ChannelHandler(holder, events.ListenerHolder(SystemHandlerWrapper(android.os.Handler(Looper.getMainLooper())), m))
        channel.onFormatChanged(2, period, info)
        channel.onSessionManagerError(1, null, error)
        shadowOf(Looper.getMainLooper()).idle()
        val resolved = PeriodId(android.util.Pair.create("uid", "p"), 7)
        assertEquals(listOf(listOf(3, period, info), listOf(4, null, error), listOf(7, resolved, info), listOf(6, null, error)), m.received)

        val item = player.ResourceItem()
        val listener = SurfaceListener(ResourceSession(m))
        run(com.google.android.gms.internal.measurement.O1_2(null, listener), item, ResourceRecord("r"), 2)
        run(image.picker.ImageResizer(listener, 0, null), item, ResourceRecord("r"), 26)
        assertEquals(listOf(1017 to 14, 1009 to 16), m.sent.map { it.second to (it.third as RequestTask).kind })
        m.sent.forEach { assertSame(it.first, (it.third as RequestTask).eventTime); assertSame(item, (it.third as RequestTask).item) }

        val tr = m.periodTracker
        m.player = ResourceSession(m).apply { timeline = "t1" }
        tr.period = player.TimelinePeriod("u1", 0)
        run(ResourceStarter(m), collect.ListSource(emptyList()), null, 23)
        assertEquals(listOf(emptyList<Any?>(), null, null, "t1"), listOf(tr.queue, tr.playingPeriod, tr.currentPeriod, tr.timeline))
        val q = listOf(PeriodId("u0", 1), PeriodId("u1", 2))
        run(ResourceStarter(m), collect.ListSource(q), q[1], 23)
        assertEquals(listOf(q, q[0], q[1], q[1]), listOf(tr.queue, tr.playingPeriod, tr.readingPeriod, tr.currentPeriod))
        tr.period = player.TimelinePeriod("u0", 0)
        run(ResourceStarter(m), collect.ListSource(q), q[1], 23)
        assertEquals(q[1], tr.currentPeriod)
    }

    @Test
    fun tr3_callableChainedToSource() {
        val direct = Executor { it.run() }
        val ok = src()
        val inner = src()
        run(Callable { inner.task }, direct, ok, 3)
        inner.complete("done")
        val boom = IOException("x")
        val failed = src()
        run(Callable { src().apply { fail(boom) }.task }, direct, failed, 3)
        val thrown = src()
        run(Callable<tasks.TaskSource> { throw boom }, direct, thrown, 3)
        assertEquals(listOf("done", boom, boom), listOf(ok.task.result, failed.task.exception, thrown.task.exception))
    }

    @Test
    fun tr4_emojiFontSetUpOrFailure() {
        val missing = loading.EmojiInitCallback()
        val ex = pool()
        run(app.tasks.EmojiInitConfig(ctx), missing, ex, 4)
        assertEquals("EmojiCompat font provider not available on this device.", missing.failure!!.message)
        assertTrue(ex.isShutdown)
        val info = android.content.pm.ResolveInfo().apply { providerInfo = android.content.pm.ProviderInfo().apply { authority = "fonts"; applicationInfo = android.content.pm.ApplicationInfo().apply { flags = 1 } } }
        shadowOf(ctx.packageManager).addResolveInfoForIntent(Intent("androidx.content.action.LOAD_EMOJI_FONT"), info)
        val ready = loading.EmojiInitCallback()
        val ex2 = pool()
        run(app.tasks.EmojiInitConfig(ctx), ready, ex2, 4)
        assertTrue(ready.failure == null && !ex2.isShutdown)
    }

    @Test
    fun tr5_viewFragmentKeyAndOverlayHelpers() {
        val box = FrameLayout(ctx)
        val view = View(ctx).apply { layout(10, 20, 50, 50) }
        val ctl = l_2(true)
        val one = Fragment()
        val two = Fragment()
        val effect = e_2(D0_2(ctl, one))
        run(box, view, effect, 5)
        assertEquals(listOf(effect), ctl.completed)
        run(D0_2(ctl, one), D0_2(ctl, two), ctl, 6)
        run(D0_2(ctl, one), D0_2(ctl, two), l_2(false), 6)
        assertEquals(listOf(1, 1), listOf(one.callbackReads, two.callbackReads))
        val rect = Rect()
        run(null, view, rect, 7)
        assertEquals(Rect(0, 0, 40, 30), rect)
        val fw = support.KeyEventForwarder()
        run(fw, keys.Coordinates(0x70004L, 0x61L), KeyEvent(100, 250, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A, 0), 8)
        assertEquals(listOf(listOf(false, 0x70004L, 0x61L, 250L)), fw.sent)
        val presenter = io.intercom.android.sdk.overlay.OverlayPresenter()
        run(presenter, box, View.GONE, 13)
        assertTrue(presenter.root === box && box.visibility == View.GONE)
    }

    @Test
    fun tr6_intentHandledAndJobFinished() {
        val done = src()
        val wrapper = i_2()
        val intent = Intent("push")
        run(wrapper, intent, done, 9)
        assertEquals(listOf(intent), wrapper.handled)
        val failing = src()
        val thrown = runCatching { run(object : i_2() { override fun handleIntent(intent: Intent) = throw IllegalStateException() }, intent, failing, 9) }
        assertTrue(done.task.isSuccessful() && failing.task.isSuccessful() && thrown.exceptionOrNull() is IllegalStateException)

        val sch = JobScheduler()
        val finished = ArrayList<Pair<store.JobStore, Boolean>>()
        sch.listeners.add(object : JobListener { override fun onJobFinished(job: store.JobStore, needsReschedule: Boolean) { finished.add(job to needsReschedule) } })
        val worker = JobWorkerInfo("a")
        sch.jobs["a"] = worker
        run(sch, CompletableFuture.completedFuture(false), worker, 10)
        assertTrue(sch.jobs.isEmpty())
        val newer = JobWorkerInfo("a")
        sch.jobs["a"] = newer
        run(sch, CompletableFuture.failedFuture<Boolean>(IOException()), JobWorkerInfo("a"), 10)
        Thread.currentThread().interrupt()
        run(sch, FutureTask { false }, JobWorkerInfo("a"), 10)
        assertSame(newer, sch.jobs["a"])
        assertEquals(listOf(false, true, true), finished.map { it.second })
        assertEquals(setOf(store.JobStore("a")), finished.map { it.first }.toSet())
        assertTrue(logging.Logger.get().lines.last().endsWith("a executed; reschedule = true"))
    }

    @Test
    fun tr7_httpCallbackChecksCancel() {
        val got = ArrayList<Any>()
        val cb = object : HttpCallback {
            override fun onResponse(request: HttpRequest, response: HttpResponse) { got.add(response) }
            override fun onFailure(request: HttpRequest, error: Throwable) { got.add(error) }
        }
        val call = HttpCall()
        val req = io.sentry.internal.debugmeta.c_2(null, HttpRequest(call))
        val resp = HttpResponse(200, null)
        val cause = IOException("reset")
        run(req, cb, resp, 11)
        run(req, cb, cause, 12)
        call.canceled = true
        run(req, cb, resp, 11)
        assertEquals(listOf(resp, cause, "Canceled"), listOf(got[0], got[1], (got[2] as IOException).message))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun tr8_screenshotDrawnCopiedRecycledInOrder() {
        val bmp = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)
        val prev = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
        val seen = ArrayList<Any>()
        val rec = t_2 { seen.addAll(listOf(it, prev.isRecycled, bmp.isRecycled)) }
        rec.Q = prev
        rec.O.set(true)
        rec.N.value.setScale(0.5f, 0.5f)
        val node = viewhierarchy.d_2(Rect(0, 0, 10, 10), Color.RED, listOf(viewhierarchy.d_2(Rect(10, 10, 20, 20), Color.BLUE)))
        run(bmp, rec, node, 14)
        val copy = rec.Q!!
        assertEquals(listOf(copy, false, false), seen)
        assertEquals(listOf(Color.RED, Color.BLUE, 0), listOf(copy.getPixel(2, 2), copy.getPixel(7, 7), copy.getPixel(7, 2)))
        assertTrue(prev.isRecycled && bmp.isRecycled && !copy.isRecycled && !copy.isMutable && !rec.O.get())
    }

    @Test
    fun tr8_recordingTraceAndReplayEventStored() {
        val opts = SentryOptions().apply { cacheDirPath = java.nio.file.Files.createTempDirectory("tr8").toString() }
        val id = SentryId("0123456789abcdef0123456789abcdef")
        val cache = ReplayCache(opts, id, null)
        run(util.b_2("recording", opts), ReplayRecording(listOf("a", 1)), cache, 15)
        assertEquals("recording={\"F\":[\"a\",1]}\n", File(cache.replayCacheDir, ".ongoing_segment").readText())

        val scope = J0_2()
        val trace = File(opts.cacheDirPath, ".scope-cache/trace.json")
        run(io.sentry.cache.f_2(opts), null, scope, 16)
        val t = JSONObject(trace.readText())
        assertEquals(listOf(scope.s.sentryId.toString(), scope.s.traceContext.value, "default", "auto"), listOf(t.getString("traceId"), t.getJSONObject("spanId").getString("value"), t.getString("operation"), t.getString("M")))
        run(io.sentry.cache.f_2(opts), P1_2(id, R1_2("s1"), "ui.load", null, null), scope, 16)
        assertEquals("ui.load", JSONObject(trace.readText()).getString("operation"))

        val flutter = io.sentry.flutter.SentryFlutterReplayRecorder()
        val event = u_2()
        run(flutter, "r1", event, 17)
        assertEquals(listOf("r1", event), listOf(flutter.replayId, flutter.event))
    }

    @Test
    fun tr9_firebaseSourcesCompletedOrFailed() {
        val app = FirebaseApp("[DEFAULT]", FirebaseApp.Options("key", "id", "proj"))
        FirebaseAppRegistry.instances["[DEFAULT]"] = app
        val plugins = io.flutter.plugins.firebase.core.FlutterFirebasePluginRegistry.plugins
        plugins["crash"] = { mapOf("on" to it.name) }
        app.components[RemoteConfigProvider::class.java] = RemoteConfigProvider(RemoteConfig(mapOf("k" to "v")).apply { fetchTimeMillis = 5 })
        val r = List(12) { src() }
        run(null, app, r[0], 18)
        run(crashlytics.CrashlyticsController().apply { collectionEnabled = false }, r[1], app, 19)
        run(crashlytics.CrashlyticsController(), r[2], FirebaseApp("other", app.options), 19)
        run(null, app, r[3], 21)
        run(null, mapOf("enabled" to false), r[4], 22)
        run(null, mapOf("enabled" to true), r[5], 22)
        run(null, FirebaseApp(null, app.options), r[6], 18)
        run(null, FirebaseApp("x", app.options), r[7], 21)
        run(null, emptyMap<String, Any?>(), r[8], 22)
        run(null, mapOf("enabled" to "yes"), r[9], 22)
        app.deleted = true
        run(null, app, r[10], 18)
        run(crashlytics.CrashlyticsController(), r[11], app, 19)
        FirebaseAppRegistry.instances.clear()
        plugins.clear()
        val info = r[0].task.result as FirebaseAppInfo
        assertEquals(listOf("[DEFAULT]", mapOf("apiKey" to "key", "appId" to "id", "projectId" to "proj"), true, mapOf("crash" to mapOf("on" to "[DEFAULT]"))), listOf(info.name, info.options, info.dataCollectionEnabled, info.pluginConstants))
        assertEquals(listOf(mapOf("isCrashlyticsCollectionEnabled" to false), emptyMap<String, Any>()), listOf(r[1].task.result, r[2].task.result))
        assertEquals(mapOf("fetchTimeout" to 60L, "minimumFetchInterval" to 43200L, "lastFetchTime" to 5L, "lastFetchStatus" to 0, "parameters" to mapOf("k" to mapOf("value" to "v"))), r[3].task.result)
        assertEquals(listOf(mapOf("isAutoInitEnabled" to false), mapOf("isAutoInitEnabled" to true)), listOf(r[4].task.result, r[5].task.result))
        assertEquals("Nonnull field \"name\" is null.", r[6].task.exception!!.message)
        assertTrue(r.drop(7).all { it.task.exception != null && it.task.result == null } && r[9].task.exception is ClassCastException)
        assertEquals(listOf("FirebaseApp was deleted", "FirebaseApp was deleted"), r.drop(10).map { it.task.exception!!.message })
    }

    @Test
    fun tr10_surfaceSyncGroupStoredBeforeApply() {
        val activity = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        val surface = SurfaceView(activity)
        val session = sync.SurfaceSession()
        val applied = ArrayList<Any?>()
        run(session, surface, Runnable { applied.add(session.syncGroup) }, 20)
        assertNull(session.syncGroup)
        activity.setContentView(surface)
        shadowOf(Looper.getMainLooper()).idle()
        run(session, surface, Runnable { applied.add(session.syncGroup) }, 20)
        assertTrue(session.syncGroup != null && applied == listOf(session.syncGroup))
    }
}
