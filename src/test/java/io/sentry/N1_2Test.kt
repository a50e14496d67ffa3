package io.sentry

import android.app.Application
import android.content.Intent
import android.os.*
import android.view.View
import androidx.recyclerview.widget.s
import androidx.work.*
import androidx.work.impl.workers.*
import app.AppInstance
import audio.*
import events.AudioEventDispatcher
import io.sentry.android.core.*
import io.sentry.android.core.internal.util.m_2
import io.sentry.android.replay.ReplayCache
import io.sentry.protocol.SentryId
import media.PeriodId
import player.*
import plugin.*
import requests.ResourceRequestManager
import subscription.Subscription
import task.CompletionSource
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import java.io.*
import java.nio.file.Files
import java.util.concurrent.*
import java.util.concurrent.atomic.AtomicBoolean

private class RecLog : ILogger {
    val lines = CopyOnWriteArrayList<String>()
    override fun log(level: SentryLevel, message: String, vararg args: Any?) { lines.add("$level ${message.format(*args)}") }
    override fun log(level: SentryLevel, message: String, throwable: Throwable?) = log(level, "$message ${throwable?.javaClass?.simpleName}")
    override fun log(level: SentryLevel, throwable: Throwable?, message: String, vararg args: Any?) {}
    override fun isEnabled(level: SentryLevel?) = true
}

@RunWith(RobolectricTestRunner::class)
class N1_2Test {
    private val ctx get() = RuntimeEnvironment.getApplication()
    private val empty = PlaylistTimeline(emptyList(), emptyList())
    private fun run(f: Any?, e: Int, g: Any?) = N1_2(f, e, g).run()
    private fun <T> T.ran(e: Int, g: Any?) = also { run(it, e, g) }
    private fun <T> ranWith(f: Any?, e: Int, g: T) = g.also { run(f, e, it) }

    @Test
    fun n1_1_flushHubAndSensor() {
        val options = SentryOptions().apply { flushTimeoutMillis = 1234 }
        N1_2(options).run()
        val lifecycle = AppLifecycleIntegration().also { N1_2(it).run() }
        val open = TempSensorBreadcrumbsIntegration().ran(5, options)
        val closed = TempSensorBreadcrumbsIntegration().apply { I = true }.ran(5, options)
        assertEquals(listOf(1234L, B_2.a, options, null), listOf(B_2.a.flushTimeoutMillis, lifecycle.hub, open.options, closed.options))
    }

    @Test
    fun n1_2_spotlightGzipPost() {
        val bodies = CopyOnWriteArrayList<ByteArray>()
        val server = com.sun.net.httpserver.HttpServer.create(java.net.InetSocketAddress("127.0.0.1", 0), 0).apply { start() }
        server.createContext("/") { bodies.add(java.util.zip.GZIPInputStream(it.requestBody).readBytes()); it.sendResponseHeaders(200, -1); it.close() }
        val options = SentryOptions().apply { spotlightConnectionUrl = "http://127.0.0.1:${server.address.port}/" }
        val envelope = io.sentry.internal.debugmeta.c_2(SentryId(), io.sentry.protocol.r_2("sdk", "1"), SentryEnvelopeItem(SentryEnvelopeItemHeader(SentryItemType.Event, 2), "{}".toByteArray()))
        val (log, noOptions) = RecLog() to RecLog()
        run(SpotlightIntegration(options, log), 1, envelope)
        run(SpotlightIntegration(null, noOptions), 1, envelope)
        server.stop(0)
        assertArrayEquals(ByteArrayOutputStream().also { options.serializer.f(envelope, it) }.toByteArray(), bodies.single())
        assertEquals(listOf("DEBUG Envelope sent to spotlight: 200"), log.lines)
        assertTrue(noOptions.lines.single().endsWith("spotlight. IllegalArgumentException"))
    }

    @Test
    fun n1_3_profilingAndChoreographer() {
        val trace = a_2().ran(2, object : io.sentry.transport.f_2 { override fun c() = "trace" })
        val gone = ArrayList<Any>()
        val app = object : Application() { override fun unregisterActivityLifecycleCallbacks(c: ActivityLifecycleCallbacks) { gone.add(c) } }
        val callbacks = java.lang.reflect.Proxy.newProxyInstance(javaClass.classLoader, arrayOf(Application.ActivityLifecycleCallbacks::class.java)) { _, _, _ -> null }
        val closed = AtomicBoolean(false)
        repeat(2) { run(U_2(SentryPerformanceProvider().apply { F = app; G = callbacks as Application.ActivityLifecycleCallbacks }), 4, closed) }
        val log = RecLog()
        val (main, noLooper) = m_2().ran(6, log) to m_2()
        Thread { run(noLooper, 6, log) }.apply { start(); join() }
        assertEquals(listOf("trace", false, listOf(callbacks), true, null), listOf(trace.L, trace.M.get(), gone, main.N != null, noLooper.N))
        assertTrue(log.lines.single().startsWith("ERROR Error retrieving Choreographer"))
    }

    @Test
    fun n1_4_scopeCacheFiles() {
        val (dir, log) = Files.createTempDirectory("scope").toFile() to RecLog()
        val options = SentryOptions().apply { cacheDirPath = dir.path; logger = log }
        val cache = io.sentry.cache.f_2(options)
        val (id, crumbs) = SentryId() to listOf(mapOf("message" to "tap"))
        listOf(7 to id, 8 to io.sentry.protocol.E_2(), 9 to io.sentry.protocol.c_2(), 10 to crumbs, 11 to "checkout").forEach { run(cache, it.first, it.second) }
        fun read(name: String, type: Class<*>) = io.sentry.cache.CacheUtils.read<Any, Any>(options, ".scope-cache", name, type as Class<Any>, null)
        val files = { File(dir, ".scope-cache").list()!!.sorted() }
        assertEquals(listOf(id.toString(), crumbs, 5), listOf(read("replay.json", String::class.java), read("breadcrumbs.json", List::class.java), files().size))
        listOf(8 to null, 11 to null, 12 to Runnable { throw IOException() }).forEach { run(cache, it.first, it.second) }
        assertEquals(listOf("breadcrumbs.json", "contexts.json", "replay.json"), files())
        assertEquals(listOf("ERROR Serialization task failed IOException"), log.lines)
    }

    @Test
    fun n1_5_executorAndListeners() {
        val (pending, ran) = ArrayList<Runnable>() to ArrayList<String>()
        val ordered = executor.OrderedExecutor { pending.add(it) }
        ordered.execute { ran.add("a"); throw IllegalStateException() }
        ordered.execute { ran.add("b") }
        assertThrows(IllegalStateException::class.java) { pending.removeAt(0).run() }
        pending.removeAt(0).run()
        val listeners = List(2) { listener.StateListener<Any?>() }.ran(14, tracker.StateTracker<Any?>("on"))
        assertEquals(listOf("a", "b", listOf("on"), listOf("on")), ran + listeners.map { it.states })
    }

    @Test
    fun n1_6_futures() {
        val task = foreground.ForegroundInfoTask(ListenableWorker())
        val followed = ranWith(task, 15, future.ResultFuture<ForegroundInfo>())
        val info = ForegroundInfo().also { task.worker.foregroundInfoAsync.set(it) }
        task.future.cancel(true)
        assertSame(info, followed.get())
        assertTrue(ranWith(task, 15, future.ResultFuture<ForegroundInfo>()).isCancelled)
        val inner = async.PendingFuture<ListenableWorker.Result>()
        val worker = ConstraintTrackingWorker().ran(17, inner)
        val retried = ConstraintTrackingWorker().apply { G = true }.ran(17, inner)
        val done = ListenableWorker.Result().also { inner.set(it) }
        assertSame(done, worker.H.get())
        assertTrue(retried.H.get() is result.RetryResult)
    }

    @Test
    fun n1_7_handOns() {
        val owner = sparse.SparseEntryOwner()
        val entries = ranWith(owner, 16, android.util.LongSparseArray<Any>())
        var pushed = -1
        run(mediautil.ValueProvider(7), 19, object : callback.IntCallback { override fun onValue(value: Int) { pushed = value } })
        val view = androidx.media3.ui.PlayerView(ctx)
        val art = ranWith(view, 20, android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ALPHA_8))
        val offers = results.ResultListener().ran(22, arrayListOf("offer"))
        val store = ranWith(holder.ValueHolder().apply { value = "v" }, 27, h1_2())
        val intent = Intent("push")
        val latch = ranWith(intent, 24, CountDownLatch(1))
        assertEquals(listOf(entries, 7, art, listOf("offer"), "v", 0L, intent), listOf(owner.handled.single(), pushed, view.artwork,
            offers.results, store.received, latch.count, io.flutter.plugins.firebase.messaging.FlutterFirebaseMessagingBackgroundService.M.intents.last()))
    }

    @Test
    fun n1_8_deleteAndCancel() {
        val apps = CorePluginState.instances
        apps["a"] = AppInstance("a")
        apps["b"] = AppInstance("b").apply { deleted = true }
        fun delete(name: String) = ranWith(name, 18, CompletionSource<Void?>())
        assertNull(delete("a").get() ?: delete("b").get() ?: apps["a"])
        assertTrue(delete("missing").isCompletedExceptionally)
        val mapper = config.RemoteConfigMapper()
        val subs = List(2) { Subscription() }.onEach { mapper.registrations[it] = it }
        assertNull(ranWith(mapper, 21, CompletionSource<Void?>()).get())
        assertTrue(subs.all { it.cancelled } && mapper.registrations.isEmpty())
        mapper.registrations[0] = object : Subscription() { override fun cancel() = throw IllegalStateException() }
        assertTrue(ranWith(mapper, 21, CompletionSource<Void?>()).isCompletedExceptionally)
        assertEquals(1, mapper.registrations.size)
    }

    @Test
    fun n1_9_viewTags() {
        val (stamp, cleared) = 0x7f0a0001 to 0x7f0a0002
        val views = arrayOf(View(ctx), View(ctx)).onEach { it.setTag(cleared, "old") }
        run(tagging.ViewTagConfig(stamp, cleared), 23, views)
        val skipped = View(ctx).apply { setTag(cleared, "keep") }
        run(tagging.ViewTagConfig(-1, -1), 23, arrayOf(skipped))
        assertTrue(views.all { it.getTag(stamp) is Long && it.getTag(cleared) == null })
        assertEquals(listOf(null, "keep"), listOf(skipped.getTag(stamp), skipped.getTag(cleared)))
    }

    @Test
    fun n1_10_playbackInfo() {
        val child = PlaylistTimeline(emptyList(), listOf(TimelinePeriod("p", 2_000_000L)))
        val session = ResourceSession(PlayerState(empty, PeriodId("old", 0), 0, 0), ResourceRequestManager(null))
        session.apply { pendingOperationCount = 3; holderSnapshots.add(HolderSnapshot()) }
        fun update(count: Int, jump: Boolean, state: PlayerState) = run(session, 25, s().apply { b = count; d = jump; e = 4; f = state })
        val state = PlayerState(PlaylistTimeline(listOf(child), emptyList()), PeriodId("p", 1), 500_000, 0)
        update(2, true, state)
        assertNull(session.applied)
        update(1, false, state)
        assertEquals(listOf(1, true, 4, 2_500_000L, -1, false), session.applied)
        assertSame(child, (session.holderSnapshots[0] as HolderSnapshot).timeline)
        update(0, true, PlayerState(empty, PeriodId("q", 2), 700, 0))
        assertEquals(listOf(-1, 1, true, 4, 700L, -1, false), listOf(session.maskingIndex) + session.applied!!)
        session.holderSnapshots.add(HolderSnapshot())
        assertThrows(IllegalStateException::class.java) { update(0, false, state) }
    }

    @Test
    fun n1_11_messageDelivery() {
        val handled = ArrayList<Any?>()
        val message = ranWith(null, 26, PendingMessage({ type, payload -> handled.add(type to payload) }, 3, "x"))
        val failure = PlaybackFailure("boom")
        val failing = PendingMessage({ _, _ -> throw failure }, 1, null)
        assertSame(failure, assertThrows(RuntimeException::class.java) { run(null, 26, failing) }.cause)
        assertEquals(listOf(3 to "x"), handled)
        assertTrue(message.processed && failing.processed)
    }

    @Test
    fun n1_12_audioEvents() {
        val collector = ResourceRequestManager(null)
        val session = ResourceSession(PlayerState(empty, PeriodId("p", 0), 0, 0), collector)
        run(AudioEventDispatcher(null, PlayerListener().apply { owner = session }), 28, "codec")
        val (time, code, action) = collector.sent.single()
        assertEquals(listOf(1012, time, "codec", 13), (action as analytics.EventAction).let { listOf(code, it.eventTime, it.value, it.kind) })
        val heard = ArrayList<Any?>()
        fun post(handler: Handler?, to: String) = run(wrapper.RendererWrapper(AudioRenderer(AudioEventDispatcher(handler, to))), 29, AudioEvent { heard.add(it) })
        post(Handler(Looper.getMainLooper()), "listener")
        post(null, "dropped")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("listener"), heard)
    }

    @Test
    fun l2_1_l2_2_fileFilters() {
        val dir = Files.createTempDirectory("frames").toFile()
        listOf("1234.jpg", "99.jpg", "cover.jpg", "5.png").forEach { File(dir, it).writeText("") }
        val cache = ReplayCache(SentryOptions(), SentryId(), null)
        assertEquals(listOf("5.png"), dir.list(l_2(0, n_2(".png")))!!.toList())
        assertEquals(0, dir.listFiles(l_2(1, cache))!!.size)
        assertEquals(listOf(99L to File(dir, "99.jpg"), 1234L to File(dir, "1234.jpg")), cache.L.map { it.timestamp to it.screenshot }.sortedBy { it.first })
    }
}
