/*
 * Exercises TaskRunner, which takes three untyped arguments and an integer kind and does a
 * different job for each kind. The tests build fakes from the surrounding modules, call run
 * through the helper below, and then assert on what the fakes recorded. Most tests make several
 * runs against the same fakes, so later assertions depend on every earlier run in that method.
 * Work posted to the main looper only becomes visible after idle(). The one test that fills static
 * registries empties them before it asserts.
 */
package app.dispatch2

import analytics.AnalyticsConnectorImpl
import android.content.Intent
import android.content.pm.*
import android.graphics.*
import android.os.Looper
import android.view.*
import androidx.fragment.app.*
import androidx.fragment.app.l_2
import com.google.firebase.messaging.i_2
import firebase.FirebaseApp
import http.*
import io.sentry.*
import io.sentry.android.replay.*
import io.sentry.android.replay.util.b_2
import io.sentry.android.replay.viewhierarchy.d_2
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
    // A new TaskRunner is built and run on every call, so each assertion reads the fakes after run
    // has returned.
    private fun run(a: Any?, b: Any?, c: Any?, k: Int) = TaskRunner(a, b, c, k).run()
    private fun src() = CompletionSource()
    // These read the task's result or exception directly, so they are only used once the work is
    // expected to have finished.
    private val CompletionSource.r get() = task.result
    private val CompletionSource.e get() = task.exception
    // Wraps the connector in a provider that hands it out on every get(). Passing null models a
    // missing connector.
    private fun arms(c: Any?) = ArmAssignmentTask(ArmAssignmentTask.State(object : inject.Provider<Any?> { override fun get() = c }))
    private val ctx get() = RuntimeEnvironment.getApplication()
    // Drains everything already queued on the paused main looper. Handler-posted callbacks are
    // invisible to assertions until this runs.
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    @Test
    fun tr1_armLoggedOnce() {
        val c = AnalyticsConnectorImpl()
        val task = arms(c)
        // Choices and values for the arm key "e": the choice carries choiceId c1,
        // personalizationId p1, armIndex 2 and group g, and the value is blue.
        val pl = CountDownTask(JSONObject("""{"e":{"choiceId":"c1","personalizationId":"p1","armIndex":2,"group":"g"}}"""), JSONObject("""{"e":"blue"}"""))
        // The same payload runs twice but must be logged once, so exactly two events are expected
        // below (the assignment and _fpc), not four.
        repeat(2) { run(task, "e", pl, 0) }
        // p and q are the parameter bundles of the first and second logged events.
        val (p, q) = c.events.map { it.third }
        assertEquals(listOf("personalization_assignment", "_fpc"), c.events.map { it.second })
        // Expects origin fp, then each assignment parameter, then the _fpid of the _fpc event,
        // which equals the choiceId c1.
        assertEquals(listOf("fp", "e", "blue", "p1", 2, "g", "c1"), listOf(c.events[0].first, p["arm_key"], p["arm_value"], p["personalization_id"], p["arm_index"], p["group"], q["_fpid"]))
        // Each of these inputs must log nothing: an empty choiceId, no choice at all, no value,
        // and a null connector.
        for ((t, x) in listOf(task to CountDownTask(JSONObject("""{"e":{"choiceId":""}}"""), pl.values), task to CountDownTask(JSONObject(), pl.values), task to CountDownTask(pl.choices, JSONObject()), arms(null) to pl)) run(t, "e", x, 0)
        assertEquals(2, c.events.size)
    }

    @Test
    fun tr2_mediaEventsAndQueue() {
        val m = ResourceRequestManager(null)
        val (p, info, err) = Triple(PeriodId("p", 7), LoadInfo(), IOException())
        run(window.WindowEvent(3, p), m, info, 1)
        run(errors.ErrorHolder(4, null), m, err, -1)
        // Window indices are offset by firstWindowIndex 5 and period ids are rebuilt around the
        // holder uid "u". Delivery goes through a main-looper handler, hence idle() before the
        // check.
        app.device.ChannelHandler(playlist.SourceHolder("u").apply { periodIds.add(p); firstWindowIndex = 5 }, events.ListenerHolder(SystemHandlerWrapper(android.os.Handler(Looper.getMainLooper())), m)).apply {
            onFormatChanged(2, p, info)
            onSessionManagerError(1, null, err)
        }
        idle()
        // The two direct runs arrive unchanged. Then come 2 + 5 = 7 with PeriodId(Pair("u", "p"),
        // 7), and 1 + 5 = 6 with no period.
        assertEquals(listOf(listOf(3, p, info), listOf(4, null, err), listOf(7, PeriodId(android.util.Pair.create("u", "p"), 7), info), listOf(6, null, err)), m.received)
        val l = SurfaceListener(ResourceSession(m))
        run(com.google.android.gms.internal.measurement.O1_2(null, l), player.ResourceItem(), ResourceRecord(1), 2)
        run(image.picker.ImageResizer(l, 0, null), player.ResourceItem(), ResourceRecord(2), 26)
        // Each sent entry must carry the same eventTime object it was sent with. The numbers are
        // compared as given, together with each record's value.
        assertEquals(listOf(listOf(1017, 14, 1), listOf(1009, 16, 2)), m.sent.map { (t, f, e) -> e as RequestTask; assertSame(t, e.eventTime); listOf(f, e.kind, e.record.value) })
        // The tracker is read once and reused, so both queue updates below must change this same
        // object.
        val tr = m.periodTracker
        m.player = ResourceSession(m).apply { timeline = "t"; currentPeriodUid = "u1" }
        // An empty queue leaves the playing and current periods null but still copies the player's
        // timeline "t".
        run(ResourceStarter(m), collect.ListSource(emptyList()), null, 23)
        assertEquals(listOf<Any?>(emptyList<Any>(), null, null, "t"), listOf(tr.queue, tr.playingPeriod, tr.currentPeriod, tr.timeline))
        val q = listOf(PeriodId("u0", 1), PeriodId("u1", 2), PeriodId("u2", 3))
        // With three periods, the head becomes playing and the third argument becomes reading. The
        // period whose uid matches currentPeriodUid u1 becomes current.
        run(ResourceStarter(m), collect.ListSource(q), q[2], 23)
        assertEquals(listOf(q, q[0], q[2], q[1]), listOf(tr.queue, tr.playingPeriod, tr.readingPeriod, tr.currentPeriod))
    }

    @Test
    fun tr3_callableChained() {
        val (ok, inner, fl, th) = List(4) { src() }
        // The inline executor runs every continuation inside run, so results can be read at once.
        val (boom, now) = IOException() to Executor { it.run() }
        // ok completes only after inner does, so the runner waits on the task the callable
        // returns.
        run(Callable { inner.task }, now, ok, 3)
        inner.complete("done")
        run(Callable { src().apply { fail(boom) }.task }, now, fl, 3)
        // A callable that throws must fail th with that same exception, not let it escape run.
        run(Callable<tasks.TaskSource> { throw boom }, now, th, 3)
        assertEquals(listOf("done", boom, boom), listOf(ok.r, fl.e, th.e))
    }

    @Test
    fun tr4_emojiFontLoad() {
        val (no, yes) = List(2) { loading.EmojiInitCallback() }
        val (ex, ex2) = List(2) { Executors.newFixedThreadPool(1) as ThreadPoolExecutor }
        val cfg = app.tasks.EmojiInitConfig(ctx)
        // With no provider for the emoji font intent, the callback fails with a "not available"
        // message and the executor is shut down.
        run(cfg, no, ex, 4)
        assertTrue(no.failure!!.message!!.contains("not available") && ex.isShutdown)
        // A resolve info with an authority and application flags 1, registered for the
        // load-emoji-font action, makes the lookup succeed. The second executor therefore stays
        // alive.
        val info = ResolveInfo().apply { providerInfo = ProviderInfo().apply { authority = "fonts"; applicationInfo = ApplicationInfo().apply { flags = 1 } } }
        shadowOf(ctx.packageManager).addResolveInfoForIntent(Intent("androidx.content.action.LOAD_EMOJI_FONT"), info)
        run(cfg, yes, ex2, 4)
        assertTrue(yes.failure == null && !ex2.isShutdown)
    }

    @Test
    fun tr5_viewHelpers() {
        // Laid out at (10,20)-(50,50), the view is 40 wide and 30 tall, so kind 7 is expected to
        // fill rect as (0,0,40,30).
        val (box, view) = android.widget.FrameLayout(ctx) to View(ctx).apply { layout(10, 20, 50, 50) }
        val ctl = l_2(true)
        val (one, two) = List(2) { Fragment() }
        val effect = e_2(D0_2(ctl, one))
        run(box, view, effect, 5)
        // Kind 6 runs twice, once with ctl and once with a second l_2. Across both runs each
        // fragment is read once, and only the kind 5 effect ends up in ctl.completed.
        run(D0_2(ctl, one), D0_2(ctl, two), ctl, 6)
        run(D0_2(ctl, one), D0_2(ctl, two), l_2(false), 6)
        val (rect, fw) = Rect() to support.KeyEventForwarder()
        run(null, view, rect, 7)
        // An ACTION_UP event with event time 250 is run with coordinates 4 and 97. The forwarder
        // is expected to record false, both coordinates and 250.
        run(fw, keys.Coordinates(4L, 97L), KeyEvent(100, 250, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A, 0), 8)
        val ov = io.intercom.android.sdk.overlay.OverlayPresenter()
        // Kind 13 is expected to apply GONE to the box and keep the box as the presenter's root.
        run(ov, box, View.GONE, 13)
        assertEquals(listOf(listOf(effect), 1, 1, Rect(0, 0, 40, 30), listOf(listOf(false, 4L, 97L, 250L)), View.GONE, box), listOf(ctl.completed, one.callbackReads, two.callbackReads, rect, fw.sent, box.visibility, ov.root))
    }

    @Test
    fun tr6_intentAndJobFinished() {
        val (done, bad) = List(2) { src() }
        val (w, intent) = i_2() to Intent("push")
        // The intent is expected in w.handled and the source completed.
        run(w, intent, done, 9)
        // When handleIntent throws, the source is still completed and the same exception escapes
        // run, which is why the call is wrapped.
        val x = runCatching { run(object : i_2() { override fun handleIntent(intent: Intent) = throw IOException() }, intent, bad, 9) }
        assertTrue(w.handled == listOf(intent) && done.task.complete && bad.task.complete && x.exceptionOrNull() is IOException)
        val sch = JobScheduler()
        val told = ArrayList<Any>()
        sch.listeners.add(object : JobListener { override fun onJobFinished(job: store.JobStore, again: Boolean) { told.add(job.tag to again) } })
        val (worker, newer) = List(2) { JobWorkerInfo("a") }
        sch.jobs["a"] = worker
        // A future finishing with false removes the entry, because it still maps to this worker,
        // and listeners hear (a, false).
        run(sch, CompletableFuture.completedFuture(false), worker, 10)
        assertTrue(sch.jobs.isEmpty())
        // The entry now maps to a different worker, so the failed future reports again = true but
        // leaves newer in place.
        sch.jobs["a"] = newer
        run(sch, CompletableFuture.failedFuture<Boolean>(IOException()), worker, 10)
        // With the interrupt flag set, get() on the never-run FutureTask throws
        // InterruptedException immediately instead of blocking. That failure is also reported as
        // again = true.
        Thread.currentThread().interrupt()
        run(sch, FutureTask { false }, worker, 10)
        assertSame(newer, sch.jobs["a"])
        assertEquals(listOf("a" to false, "a" to true, "a" to true), told)
    }

    @Test
    fun tr7_httpCancelCheck() {
        val got = ArrayList<Any>()
        val cb = object : HttpCallback { override fun onResponse(q: HttpRequest, r: HttpResponse) { got.add(r) }; override fun onFailure(q: HttpRequest, e: Throwable) { got.add(e) } }
        val call = HttpCall()
        val req = io.sentry.internal.debugmeta.c_2(null, HttpRequest(call))
        val (resp, cause) = HttpResponse(200, null) to IOException()
        run(req, cb, resp, 11)
        run(req, cb, cause, 12)
        // Once the call is canceled, a successful response becomes an IOException with message
        // Canceled rather than reaching onResponse.
        call.canceled = true
        run(req, cb, resp, 11)
        assertEquals(listOf(resp, cause, "Canceled"), listOf(got[0], got[1], (got[2] as IOException).message))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun tr8_screenshotRecycleOrder() {
        val (bmp, prev) = List(2) { Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888) }
        val seen = ArrayList<Any>()
        // The callback records its argument and whether each bitmap was already recycled at the
        // moment it ran.
        val rec = t_2 { seen.addAll(listOf(it, prev.isRecycled, bmp.isRecycled)) }
        rec.Q = prev
        rec.O.set(true)
        // A 0.5 scale maps the red rect to (0,0)-(5,5) and the blue one to (5,5)-(10,10). So pixel
        // (2,2) is red, (7,7) is blue, and (7,2) is untouched, which reads as 0.
        rec.N.value.setScale(0.5f, 0.5f)
        run(bmp, rec, d_2(Rect(0, 0, 10, 10), Color.RED, listOf(d_2(Rect(10, 10, 20, 20), Color.BLUE))), 14)
        val copy = rec.Q!!
        // The callback saw the copy while neither bitmap was recycled yet, so recycling happens
        // only after the callback returns.
        assertEquals(listOf(copy, false, false, Color.RED, Color.BLUE, 0), seen + listOf(copy.getPixel(2, 2), copy.getPixel(7, 7), copy.getPixel(7, 2)))
        assertTrue(prev.isRecycled && bmp.isRecycled && !copy.isRecycled && !copy.isMutable && !rec.O.get())
    }

    @Test
    fun tr8_recordingAndTrace() {
        val opts = SentryOptions().apply { cacheDirPath = ctx.cacheDir.path }
        val cache = ReplayCache(opts, io.sentry.protocol.SentryId(), null)
        run(b_2("rec", opts), ReplayRecording(listOf("a", 1)), cache, 15)
        // The recording is written to .ongoing_segment as key=JSON followed by a newline.
        assertEquals("rec={\"F\":[\"a\",1]}\n", File(cache.replayCacheDir, ".ongoing_segment").readText())
        val scope = J0_2()
        run(io.sentry.cache.f_2(opts), null, scope, 16)
        val t = JSONObject(File(opts.cacheDirPath, ".scope-cache/trace.json").readText())
        // trace.json under .scope-cache must carry the scope's own id as traceId.
        assertEquals(listOf("${scope.s.sentryId}", "default", "auto"), listOf(t["traceId"], t["operation"], t["M"]))
        io.sentry.flutter.SentryFlutterReplayRecorder().also { run(it, "r1", u_2(), 17); assertEquals("r1", it.replayId) }
    }

    @Test
    fun tr9_firebaseSources() {
        val app = FirebaseApp("[DEFAULT]", FirebaseApp.Options("k", "i", null))
        // Registered under the default name so runs that look up [DEFAULT] find this app.
        core.FirebaseAppRegistry.instances["[DEFAULT]"] = app
        val pg = io.flutter.plugins.firebase.core.FlutterFirebasePluginRegistry.plugins
        pg["c"] = { mapOf("on" to it.name) }
        // fetchTimeMillis 5 is read back below as lastFetchTime 5L.
        app.components[RemoteConfigProvider::class.java] = RemoteConfigProvider(RemoteConfig(mapOf("k" to "v")).apply { fetchTimeMillis = 5 })
        val r = List(8) { src() }
        run(null, app, r[0], 18)
        // Kind 19 takes the controller first and the source second, unlike the other kinds here.
        run(crashlytics.CrashlyticsController().apply { collectionEnabled = false }, r[1], app, 19)
        run(null, app, r[2], 21)
        run(null, mapOf("enabled" to false), r[3], 22)
        run(null, mapOf("enabled" to true), r[4], 22)
        // A null app name fails with the nonnull-field message. The empty map in kind 22 fails
        // with a null message, and the deleted app fails with its own message.
        run(null, FirebaseApp(null, app.options), r[5], 18)
        run(null, emptyMap<String, Any?>(), r[6], 22)
        app.deleted = true
        run(null, app, r[7], 18)
        // Both registries are static, so they are emptied before any assertion can fail and leave
        // them filled for later tests.
        core.FirebaseAppRegistry.instances.clear()
        pg.clear()
        val (info, rc) = r[0].r as core.FirebaseAppInfo to r[2].r as Map<*, *>
        assertEquals(listOf("[DEFAULT]", "i", true, mapOf("c" to mapOf("on" to "[DEFAULT]"))), listOf(info.name, info.options!!["appId"], info.dataCollectionEnabled, info.pluginConstants))
        assertEquals(listOf(mapOf("isCrashlyticsCollectionEnabled" to false), 5L, mapOf("k" to mapOf("value" to "v"))), listOf(r[1].r, rc["lastFetchTime"], rc["parameters"]))
        assertEquals(listOf(false, true), listOf(r[3], r[4]).map { (it.r as Map<*, *>)["isAutoInitEnabled"] })
        assertEquals(listOf("Nonnull field \"name\" is null.", null, "FirebaseApp was deleted"), r.drop(5).map { it.e!!.message })
    }

    @Test
    fun tr10_surfaceSyncGroup() {
        val act = Robolectric.setupActivity(android.app.Activity::class.java)
        val (view, s, applied) = Triple(SurfaceView(act), sync.SurfaceSession(), ArrayList<Any?>())
        // The view is not attached yet, so no sync group is created and the runnable does not run.
        run(s, view, Runnable { applied.add(s.syncGroup) }, 20)
        assertNull(s.syncGroup)
        // Attaching the view and draining the looper lets it reach a window before the second run.
        act.setContentView(view)
        idle()
        run(s, view, Runnable { applied.add(s.syncGroup) }, 20)
        // The runnable ran exactly once and already saw the group set on the session.
        assertTrue(s.syncGroup != null && applied == listOf(s.syncGroup))
    }
}
