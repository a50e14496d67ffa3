/*
 * Drives N1_2, which takes a target, an integer kind and an argument, and on run() performs the
 * action that kind selects. Each test gives one or more kinds a real or hand-built target, then
 * asserts on what the action left behind. The helpers run, ran and into build and run an N1_2 in
 * one step, then return either the target or the argument so it can be inspected. A proxy logger
 * turns every log call into one text line in a shared list, and several tests check those lines
 * exactly. Some kinds hand work to other threads or loopers, so those tests join, stop or idle
 * them before asserting.
 */
package io.sentry

import android.app.Application
import android.app.Application.ActivityLifecycleCallbacks
import android.os.*
import android.view.View
import androidx.work.*
import androidx.work.impl.workers.*
import app.AppInstance
import audio.*
import events.AudioEventDispatcher
import io.sentry.android.core.*
import io.sentry.android.core.internal.util.m_2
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
import java.lang.reflect.Proxy
import java.nio.file.Files
import java.util.concurrent.*

@RunWith(RobolectricTestRunner::class)
class N1_2Test {
    // The Application that Robolectric supplies, used here to build views.
    private val ctx get() = RuntimeEnvironment.getApplication()
    // A timeline with no children and no periods, used as the starting state for sessions.
    private val empty = PlaylistTimeline(emptyList(), emptyList())
    // A copy-on-write list, so lines logged from the HTTP server thread or a helper thread can be
    // added while the test reads the list.
    private val lines = CopyOnWriteArrayList<String>()
    // Each log call becomes one line: the arguments joined by spaces, with a varargs array
    // flattened by commas. So level DEBUG, message "x %d" and args [200] give "DEBUG x %d 200",
    // left unformatted.
    private val log = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(ILogger::class.java)) { _, _, a ->
        lines.add(a.joinToString(" ") { (it as? Array<*>)?.joinToString() ?: "$it" })
    } as ILogger
    private fun run(f: Any?, e: Int, g: Any?) = N1_2(f, e, g).run()
    // Runs the receiver as the target and returns it, so the test can assert on the target's state
    // afterwards.
    private fun <T> T.ran(e: Int, g: Any?) = also { run(it, e, g) }
    // Runs with g as the argument and returns g, so the test can assert on what the action did to
    // it.
    private fun <T> into(f: Any?, e: Int, g: T) = g.also { run(f, e, it) }

    @Test
    fun n1_1_flushHubAndSensor() {
        val options = SentryOptions().apply { flushTimeoutMillis = 1234 }
        // The one-argument form leaves B_2.a with these options' 1234 flush timeout. The lifecycle
        // integration run next takes B_2.a as its hub.
        N1_2(options).run()
        val lifecycle = AppLifecycleIntegration().also { N1_2(it).run() }
        val open = TempSensorBreadcrumbsIntegration().ran(5, options)
        val closed = TempSensorBreadcrumbsIntegration().apply { I = true }.ran(5, options)
        assertEquals(listOf(1234L, B_2.a, options, null), listOf(B_2.a.flushTimeoutMillis, lifecycle.hub, open.options, closed.options))
    }

    @Test
    fun n1_2_spotlightGzipPost() {
        val bodies = CopyOnWriteArrayList<ByteArray>()
        // A local server on a free port. Its handler gunzips each request body so the body can be
        // compared with plain serializer output.
        val server = com.sun.net.httpserver.HttpServer.create(java.net.InetSocketAddress("127.0.0.1", 0), 0).apply { start() }
        server.createContext("/") { bodies.add(java.util.zip.GZIPInputStream(it.requestBody).readBytes()); it.sendResponseHeaders(200, -1); it.close() }
        val options = SentryOptions().apply { spotlightConnectionUrl = "http://127.0.0.1:${server.address.port}/" }
        val envelope = io.sentry.internal.debugmeta.c_2(SentryId(), io.sentry.protocol.r_2("sdk", "1"), SentryEnvelopeItem(SentryEnvelopeItemHeader(SentryItemType.Event, 2), "{}".toByteArray()))
        // Kind 1 posts the gzipped envelope to the spotlight URL. Without options it sends nothing
        // and logs an error, so exactly one body arrives.
        run(SpotlightIntegration(options, log), 1, envelope)
        run(SpotlightIntegration(null, log), 1, envelope)
        server.stop(0)
        assertArrayEquals(ByteArrayOutputStream().also { options.serializer.f(envelope, it) }.toByteArray(), bodies.single())
        // The format string and the status argument are kept apart, so 200 follows the unformatted
        // %d.
        assertEquals("DEBUG Envelope sent to spotlight: %d 200", lines[0])
        assertTrue(lines[1].endsWith("SentryOptions are required to send envelopes."))
    }

    @Test
    fun n1_3_profilingAndFrames() {
        // Kind 2 copies the transport's c() value into L and leaves M false.
        val trace = a_2().ran(2, object : io.sentry.transport.f_2 { override fun c() = "t" })
        val gone = ArrayList<Any>()
        val app = object : Application() { override fun unregisterActivityLifecycleCallbacks(c: ActivityLifecycleCallbacks) { gone.add(c) } }
        val callbacks = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(ActivityLifecycleCallbacks::class.java)) { _, _, _ -> null } as ActivityLifecycleCallbacks
        val closed = java.util.concurrent.atomic.AtomicBoolean(false)
        // Both runs share one closed flag, and only a single unregister call results across the
        // two providers.
        repeat(2) { run(U_2(SentryPerformanceProvider().apply { F = app; G = callbacks }), 4, closed) }
        // The test thread has a main looper, so kind 6 sets N there.
        val (main, noLooper) = m_2().ran(6, log) to m_2()
        // A fresh thread has no Looper, so kind 6 leaves N null and logs the Choreographer error
        // checked below. The join makes sure that line exists before the assertions.
        Thread { run(noLooper, 6, log) }.apply { start(); join() }
        assertEquals(listOf("t", false, true, true, null), listOf(trace.L, trace.M.get(), gone.single() === callbacks, main.N != null, noLooper.N))
        assertTrue(lines.single().startsWith("ERROR Error retrieving Choreographer"))
    }

    @Test
    fun n1_4_scopeCacheFiles() {
        val dir = Files.createTempDirectory("s").toFile()
        val options = SentryOptions().apply { cacheDirPath = dir.path; logger = log }
        val cache = io.sentry.cache.f_2(options)
        val crumbs = listOf(mapOf("m" to "tap"))
        fun put(vararg values: Pair<Int, Any?>) = values.forEach { run(cache, it.first, it.second) }
        // Kinds 7 to 11 each write one file under .scope-cache. Kind 10 stores the breadcrumbs
        // list, which reads back equal.
        put(7 to SentryId(), 8 to io.sentry.protocol.E_2(), 9 to io.sentry.protocol.c_2(), 10 to crumbs, 11 to "t")
        val files = { File(dir, ".scope-cache").list()!!.sorted() }
        assertEquals(crumbs, io.sentry.cache.CacheUtils.read<List<*>, Any>(options, ".scope-cache", "breadcrumbs.json", List::class.java, null))
        assertEquals(5, files().size)
        // A null value for kinds 8 and 11 deletes their files, leaving three. Kind 12 runs the
        // Runnable and logs its IOException instead of throwing.
        put(8 to null, 11 to null, 12 to Runnable { throw IOException() })
        assertEquals(listOf("breadcrumbs.json", "contexts.json", "replay.json"), files())
        assertEquals(listOf("ERROR Serialization task failed java.io.IOException"), lines)
    }

    @Test
    fun n1_5_executorAndListeners() {
        val (pending, ran) = ArrayList<Runnable>() to ArrayList<String>()
        // The executor hands each task to pending, so the test runs the tasks by hand, in order.
        val ordered = executor.OrderedExecutor { pending.add(it) }
        ordered.execute { ran.add("a"); throw IllegalStateException() }
        ordered.execute { ran.add("b") }
        // The first task's exception reaches its caller, yet the second task still runs
        // afterwards.
        assertThrows(IllegalStateException::class.java) { pending.removeAt(0).run() }
        pending.removeAt(0).run()
        // Kind 14 registers each listener with the tracker, and each listener at once receives the
        // current state "on".
        val listeners = List(2) { listener.StateListener<Any?>() }.ran(14, tracker.StateTracker<Any?>("on"))
        assertEquals(listOf("a", "b", listOf("on"), listOf("on")), ran + listeners.map { it.states })
    }

    @Test
    fun n1_6_futures() {
        val task = foreground.ForegroundInfoTask(ListenableWorker())
        // Kind 15 returns a future that follows the worker's foreground info. It still completes
        // with the info, because the info is set before the task's own future is cancelled.
        val followed = into(task, 15, future.ResultFuture<ForegroundInfo>())
        val info = ForegroundInfo().also { task.worker.foregroundInfoAsync.set(it); task.future.cancel(true) }
        assertSame(info, followed.get())
        // Once the task's future is cancelled, a new kind 15 future is cancelled at once.
        assertTrue(into(task, 15, future.ResultFuture<ForegroundInfo>()).isCancelled)
        val inner = async.PendingFuture<ListenableWorker.Result>()
        // Kind 17 ties the worker's H to the inner future's result; with G set, H gets a
        // RetryResult instead.
        val worker = ConstraintTrackingWorker().ran(17, inner)
        val retried = ConstraintTrackingWorker().apply { G = true }.ran(17, inner)
        val done = ListenableWorker.Result().also { inner.set(it) }
        assertTrue(worker.H.get() === done && retried.H.get() is result.RetryResult)
    }

    @Test
    fun n1_7_handOns() {
        val owner = sparse.SparseEntryOwner()
        // Kind 16 records the sparse array in the owner's handled list.
        val entries = into(owner, 16, android.util.LongSparseArray<Any>())
        var pushed = -1
        // Kind 19 pushes the provider's value 7 into the callback.
        run(mediautil.ValueProvider(7), 19, object : callback.IntCallback { override fun onValue(value: Int) { pushed = value } })
        val view = androidx.media3.ui.PlayerView(ctx)
        // Kind 20 sets the bitmap as the view's artwork.
        val art = into(view, 20, android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ALPHA_8))
        val offers = results.ResultListener().ran(22, arrayListOf("o"))
        // Kind 27 passes the holder's value "v" to the store.
        val store = into(holder.ValueHolder().apply { value = "v" }, 27, h1_2())
        val intent = android.content.Intent("p")
        // Kind 24 counts the latch down to zero and records the intent on the messaging service's
        // M.
        val latch = into(intent, 24, CountDownLatch(1))
        assertEquals(listOf(entries, 7, art, listOf("o"), "v", 0L, intent), listOf(owner.handled.single(), pushed, view.artwork,
            offers.results, store.received, latch.count, io.flutter.plugins.firebase.messaging.FlutterFirebaseMessagingBackgroundService.M.intents.last()))
    }

    @Test
    fun n1_8_deleteAndCancel() {
        // A shared map of app instances, in which "b" is already marked deleted.
        val apps = CorePluginState.instances.apply { put("a", AppInstance("a")); put("b", AppInstance("b").apply { deleted = true }) }
        fun delete(name: String) = into(name, 18, CompletionSource<Void?>())
        // Each ?: operand runs only if the one before it is null. So this passes only when
        // deleting "a" and deleting "b" both complete with null and "a" is gone from the map.
        assertNull(delete("a").get() ?: delete("b").get() ?: apps["a"])
        // Deleting an unknown name completes the source exceptionally.
        assertTrue(delete("missing").isCompletedExceptionally)
        val mapper = config.RemoteConfigMapper()
        val subs = List(2) { Subscription() }.onEach { mapper.registrations[it] = it }
        // Kind 21 cancels every registration, clears the map, then completes with null.
        assertNull(into(mapper, 21, CompletionSource<Void?>()).get())
        assertTrue(subs.all { it.cancelled } && mapper.registrations.isEmpty())
        // If a registration's cancel throws, kind 21 completes exceptionally and that registration
        // stays in the map.
        mapper.registrations[0] = object : Subscription() { override fun cancel() = throw IllegalStateException() }
        assertTrue(into(mapper, 21, CompletionSource<Void?>()).isCompletedExceptionally && mapper.registrations.size == 1)
    }

    @Test
    fun n1_9_viewTags() {
        // Two distinct tag keys. The second is pre-set to "old" so that its removal shows.
        val (stamp, cleared) = 0x7f0a0001 to 0x7f0a0002
        val (tagged, skipped) = List(2) { View(ctx).apply { setTag(cleared, "old") } }
        // Kind 23 stamps a Long under the first key and clears the second. With -1 keys, the view
        // is left as it was.
        run(tagging.ViewTagConfig(stamp, cleared), 23, arrayOf(tagged))
        run(tagging.ViewTagConfig(-1, -1), 23, arrayOf(skipped))
        assertEquals(listOf(true, null, null, "old"), listOf(tagged.getTag(stamp) is Long, tagged.getTag(cleared), skipped.getTag(stamp), skipped.getTag(cleared)))
    }

    @Test
    fun n1_10_playbackInfo() {
        val child = PlaylistTimeline(emptyList(), listOf(TimelinePeriod("p", 2_000_000L)))
        // Three operations are pending; an update applies only once the counts have used them all.
        val session = ResourceSession(PlayerState(empty, PeriodId("o", 0), 0, 0), ResourceRequestManager(null)).apply { pendingOperationCount = 3 }
        session.holderSnapshots.add(HolderSnapshot())
        // Sets the update's b, d, e and f: the operation count, a jump flag, 4, and the new state.
        fun update(count: Int, jump: Boolean, state: PlayerState) = run(session, 25, androidx.recyclerview.widget.s().apply { b = count; d = jump; e = 4; f = state })
        val state = PlayerState(PlaylistTimeline(listOf(child), emptyList()), PeriodId("p", 1), 500_000, 0)
        // This consumes 2 of the 3 pending operations, so nothing is applied yet.
        update(2, true, state)
        assertNull(session.applied)
        update(1, false, state)
        // The last operation applies. The jump flag from the first update is kept although this
        // update's flag is false. 2_500_000 matches the child period's 2_000_000 plus the state's
        // 500_000, and the snapshot receives the child timeline.
        assertEquals(listOf(1, true, 4, 2_500_000L, -1, false, child), session.applied!! + (session.holderSnapshots[0] as HolderSnapshot).timeline)
        session.holderSnapshots.add(HolderSnapshot())
        // With a second holder snapshot, the next update throws IllegalStateException.
        assertThrows(IllegalStateException::class.java) { update(0, false, state) }
    }

    @Test
    fun n1_11_messageDelivery() {
        val handled = ArrayList<Any?>()
        // Kind 26 ignores the null target, delivers the message's type and payload to its handler,
        // and marks the message processed.
        val message = into(null, 26, PendingMessage({ type, payload -> handled.add(type to payload) }, 3, "x"))
        val (failure, failing) = PlaybackFailure("x").let { it to PendingMessage({ _, _ -> throw it }, 1, null) }
        // A handler failure surfaces as a RuntimeException wrapping the same PlaybackFailure, and
        // the message is still marked processed.
        assertSame(failure, assertThrows(RuntimeException::class.java) { run(null, 26, failing) }.cause)
        assertEquals(listOf(3 to "x"), handled)
        assertTrue(message.processed && failing.processed)
    }

    @Test
    fun n1_12_audioEvents() {
        val collector = ResourceRequestManager(null)
        val session = ResourceSession(PlayerState(empty, PeriodId("p", 0), 0, 0), collector)
        // Kind 28 sends, through the listener's session, one action to the collector: code 1012,
        // value "c", kind 13, plus the sent time.
        run(AudioEventDispatcher(null, PlayerListener().apply { owner = session }), 28, "c")
        val (time, code, action) = collector.sent.single()
        assertEquals(listOf(1012, time, "c", 13), (action as analytics.EventAction).run { listOf(code, eventTime, value, kind) })
        val heard = ArrayList<Any?>()
        // Kind 29 hands the event to the wrapped renderer's dispatcher.
        fun post(handler: Handler?, to: String) = run(wrapper.RendererWrapper(AudioRenderer(AudioEventDispatcher(handler, to))), 29, AudioEvent { heard.add(it) })
        post(Handler(Looper.getMainLooper()), "l")
        // Without a handler nothing is delivered. With a handler, delivery waits until the main
        // looper is idled.
        post(null, "d")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("l"), heard)
    }

    @Test
    fun l2_1_l2_2_fileFilters() {
        val dir = Files.createTempDirectory("f").toFile()
        listOf("1234.jpg", "99.jpg", "a.jpg", "5.png").forEach { File(dir, it).writeText("") }
        val cache = io.sentry.android.replay.ReplayCache(SentryOptions(), SentryId(), null)
        // Filter kind 0 with n_2 keeps only names ending in ".png".
        assertEquals(listOf("5.png"), dir.list(l_2(0, n_2(".png")))!!.toList())
        // Filter kind 1 accepts no file. Instead it adds each numerically named jpg to the cache's
        // L, with the number as its timestamp; "a.jpg" and "5.png" are skipped.
        assertEquals(0, dir.listFiles(l_2(1, cache))!!.size)
        assertEquals(listOf(99L to "99.jpg", 1234L to "1234.jpg"), cache.L.map { it.timestamp to it.screenshot.name }.sortedBy { it.first })
    }
}
