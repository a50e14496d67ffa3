/*
 * Tests TaggedDelegate, which is built from an integer kind and a delegate, across unrelated roles
 * such as messaging, selection, ID3 parsing, keyboard, formats, preferences, sessions, paging,
 * breadcrumbs, logging, providers, call adapters, parcels, shortcuts and view models. Each test
 * builds a delegate, calls TaggedDelegate and checks effects on the delegate or on Android and JVM
 * state. Tests that change the format level, security providers or J5.y_2.r0 put them back before
 * they end.
 */
package app.bridge

import android.app.Activity
import android.os.Bundle
import android.view.KeyEvent
import android.view.KeyEvent.*
import androidx.lifecycle.k0_2
import java.security.*
import java.util.concurrent.CompletableFuture
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.ConscryptMode

@RunWith(RobolectricTestRunner::class)
class TaggedDelegateTest {
    /**
     * The initializer throws IllegalStateException, which becomes the cause when the class is
     * built reflectively.
     */
    class Boom { init { error("") } }
    /**
     * Its private constructor makes reflective invocation fail with IllegalAccessException.
     */
    class Hidden private constructor()
    /**
     * Registers a MessageDigest service for algorithm TD only when ok is true.
     */
    class Prov(name: String, ok: Boolean) : Provider(name, "1", "") {
        init { if (ok) putService(object : Service(this, "MessageDigest", "TD", "", null, null) { override fun newInstance(p: Any?) = MessageDigest.getInstance("MD5") }) }
    }

    /**
     * Builds a one-frame ID3 tag. Only the last byte of each size field is set, so bodies must
     * stay short.
     */
    private fun id3(frame: String, body: String): ByteArray {
        val f = frame.toByteArray() + byteArrayOf(0, 0, 0, body.length.toByte(), 0, 0) + body.toByteArray()
        return "ID3".toByteArray() + byteArrayOf(4, 0, 0, 0, 0, 0, f.size.toByte()) + f
    }

    private fun of(delegate: Any?) = TaggedDelegate(0, delegate)

    /**
     * Asserts that run throws T and returns the exception for further checks.
     */
    private inline fun <reified T : Throwable> fails(noinline run: () -> Any?): T = assertThrows(T::class.java) { run() }

    @Test
    fun td1_messenger() {
        val m = e8.i_2()
        val td = of(m)
        val h = object : l8.d_2 {}
        val q = td.d()
        val cb = l8.e_2 {}
        td.c("a", h, q)
        td.i("b", h)
        td.f("a", null)
        td.o("b", null, cb)
        // The messenger is expected to hold q under a and h under b, with no queue under b.
        assertEquals(listOf(q, h, null), listOf(m.queues["a"], m.handlers["b"], m.queues["b"]))
        // Both sends are recorded in order, and only b's carries the callback.
        assertEquals(listOf(Triple("a", null, null), Triple("b", null, cb)), m.sent)
    }

    @Test
    fun td2_selection() {
        val st = U.K_2(c1.B_2(c1.Text("hello")))
        val td = of(st)
        // This fails while st.d is null and succeeds once it is set.
        assertFalse(td.trySelectCursor(3, null))
        st.d = Q.e0_2(Any())
        assertEquals(listOf(true, Q.S_2.Selection), listOf(td.trySelectCursor(3, null), st.handle))
        st.j = t0.p_2()
        assertTrue(td.tryRestartSelection(4, null))
        // The test expects st.j to be cancelled, selecting to be set, r to be -1, m to be 4 and
        // the handle to be back at Cursor.
        assertEquals(listOf(true, true, -1, 4L, Q.S_2.Cursor), listOf(st.j!!.cancelled, st.selecting, st.r, st.m, st.handle))
    }

    @Test
    fun td3_id3Tags() {
        // Two tags are followed by plain data. Only the first tag's frame is expected, yet the
        // next read returns the trailing data, so both tags are consumed.
        val input = J2.k(id3("TIT2", "one") + id3("TALB", "two") + "DATA-after".toByteArray())
        val meta = TaggedDelegate(7).readId3Metadata(input, null)!!.a.map { it.first to String(it.second) }
        assertEquals(listOf("TIT2" to "one"), meta)
        assertEquals("DATA-after", String(ByteArray(10).also { input.i(it, 0, 10, false) }))
        val cut = J2.k(id3("TIT2", "x") + "ID3".toByteArray())
        // A full tag is followed by a bare ID3 marker. One frame is still read, and J is expected
        // at 21: the 10 header bytes plus the 11-byte frame.
        assertEquals(listOf(1, 21), listOf(TaggedDelegate(7).readId3Metadata(cut, null)!!.a.size, cut.J))
    }

    @Test
    fun td4_keyboard() {
        val ac = Robolectric.buildActivity(Activity::class.java).create()
        val edit = android.widget.EditText(ac.get())
        ac.get().setContentView(edit)
        // A resumed, focused activity lets the shadow input method manager report soft-input
        // visibility.
        ac.start().resume().visible().windowFocusChanged(true)
        val imm = shadowOf(edit.context.getSystemService(android.view.inputmethod.InputMethodManager::class.java))
        val td = of(edit)
        val ctl = textinput.InputSessionController(textinput.InputSession(edit, null, app.dispatch.InputHolder(td)))
        ctl.queue.add(textinput.InputRequestType.ShowKeyboard)
        app.tasks.TaskRunnable(13, ctl).run()
        // Idling runs the work posted to the main looper before the check.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertTrue(imm.isSoftInputVisible)
        td.hideKeyboard()
        assertFalse(imm.isSoftInputVisible)
    }

    @Test
    fun td5_formatSupport() {
        val sdk = s2.w_2.a
        // Each lookup first sets s2.w_2.a to the given level; the saved value is restored
        // afterwards.
        fun s(level: Int, vararg m: String?) = m.map { s2.w_2.a = level; of(null).getFormatSupport(p2.p_2(it)) }
        val got = s(33, "image/jpeg", "image/avif", "image/heic", "image/tiff", "video/mp4", null) + s(34, "image/avif") + s(25, "image/heif")
        s2.w_2.a = sdk
        // At level 33, jpeg and heic give 4, avif and tiff give 1, and mp4 and null give 0; avif
        // gives 4 at level 34 and heif gives 1 at level 25.
        assertEquals(listOf(4, 1, 4, 1, 0, 0, 4, 1), got)
    }

    @Test
    fun td6_preferences() {
        // Clearing the cached instance makes getInstance build a fresh one from this context.
        TaggedDelegate.instance = null
        val ctx = RuntimeEnvironment.getApplication()
        val prefs = b_2.a(ctx).b
        prefs.edit().putString("defaultAccount", "u").commit()
        val td = TaggedDelegate.getInstance(ctx)
        assertSame(td, TaggedDelegate.getApplicationInstance(ctx))
        val lock = (td.delegate as b_2).a
        lock.lock()
        val t = Thread { td.clearPreferences() }.apply { start() }
        Thread.sleep(200)
        val held = prefs.all.size
        lock.unlock()
        t.join()
        // While the lock is held, the one saved entry survives; it is gone only once the lock is
        // released and the thread has finished.
        assertEquals(listOf(1, 0), listOf(held, prefs.all.size))
    }

    @Test
    fun td7_sessions() {
        val svc = J5.o0_2()
        val c = J5.n1_2(svc)
        val td = of(c)
        // t is in milliseconds and the session id is in seconds, so t + 1,000 gives _sid
        // 1,700,000,001.
        val t = 1_700_000_000_000L
        svc.enabled = false
        // With the service disabled, nothing is logged.
        td.checkSessionStart(t, true)
        assertTrue(c.storage.R.b() && c.log.events.isEmpty())
        svc.enabled = true
        td.checkSessionStart(t + 1_000, true)
        assertEquals(listOf(t + 1_000, "_sid", 1_700_000_001L, "auto"), c.log.properties.single())
        assertEquals(listOf(1_700_000_001L, false), listOf((c.log.events[0][2] as Bundle).getLong("_sid"), c.storage.R.b()))
        td.checkSessionStart(t + 2_000, true)
        c.storage.b0.value = "ref"
        // This flag is set only for the 9,000-second call and is reset right after it.
        J5.y_2.r0.value = true
        td.checkSessionStart(t + 9_000_000, true)
        J5.y_2.r0.value = false
        // The three enabled calls log exactly _s, _s and _ssr, and the uploader is reset once.
        assertEquals(listOf("_s", "_s", "_ssr", 1), c.log.events.map { it[1] } + svc.uploader.resets)
        assertEquals("ref", (c.log.events[2][2] as Bundle).getString("_ffr"))
        c.storage.V.h(System.currentTimeMillis())
        td.checkForegroundSession()
        c.storage.V.h(0)
        td.checkForegroundSession()
        // The two foreground checks bring the total to five events.
        assertEquals(listOf(5, "Detected application was in foreground"), listOf(c.log.events.size, c.logger.S.lines[2]))
    }

    @Test
    fun td8_pager() {
        val p = N.G_2(7).apply { o.value = N.z_2(listOf(N.k(2, 40), N.k(3, 140)), 100, 10); d = 1; e = 2 }
        val td = of(p)
        // For this state, a, g, r and k are expected to give 7, 2, 1 and 3.
        assertEquals(listOf(7, 2, 1, 3), listOf(td.a(), td.g(), td.r(), td.k()))
        val node = N0.E_2()
        p.w.value = node
        td.b(3, 55)
        // b(3, 55) is expected to request one remeasure of the node installed in w.
        assertEquals(listOf(3, 0.5f, 3, 1), listOf(p.j(), (p.c.H as c0.g0_2).value, (p.c.J as L.F_2).value, node.remeasureRequests))
        assertEquals(listOf(140f, 165f), listOf(td.l(3), td.l(5)))
    }

    @Test
    fun td9_breadcrumbs() {
        val worker = W6.o_2()
        val td = of(null)
        // This call comes before h, and it logs nothing, because the worker ends with a single
        // line.
        td.e(Bundle(), "none")
        td.h(W6.p_2(W6.r_2(System.currentTimeMillis() - 100_000, worker)))
        td.e(Bundle().apply { putString("k", "v") }, "evt")
        val (time, crumb) = worker.log.single().split(" ", limit = 2)
        // The start time lies 100,000 ms back, so the logged time is at least that.
        assertTrue(time.toLong() >= 100_000)
        assertEquals("\$A\$:{\"name\":\"evt\",\"parameters\":{\"k\":\"v\"}}", crumb)
        fails<NullPointerException> { td.e(null, "x") }
    }

    @Test
    fun td10_profileInstaller() {
        val r = androidx.profileinstaller.ProfileInstallReceiver()
        // The pending result lets the receiver accept a result code.
        r.setPendingResult(android.content.BroadcastReceiver.PendingResult(0, null, null, 0, true, false, null, 0, 0))
        val err = java.io.IOException()
        of(r).n(7, err)
        of(r).n(1, null)
        of(r).j()
        val logs = org.robolectric.shadows.ShadowLog.getLogsForTag("ProfileInstaller")
        // Levels 6 and 3 are Log.ERROR and Log.DEBUG.
        assertEquals("6 RESULT_IO_EXCEPTION,3 RESULT_INSTALL_SUCCESS,3 DIAGNOSTIC_PROFILE_IS_COMPRESSED", logs.joinToString(",") { "${it.type} ${it.msg}" })
        assertEquals(listOf(err, null, 1), listOf(logs[0].throwable, logs[1].throwable, r.resultCode))
    }

    @Test
    @ConscryptMode(ConscryptMode.Mode.OFF)
    fun td11_firstWorkingProvider() {
        val td = of(H6.j_2(3))
        // With none of the named providers present, the error has a plain message and no cause.
        val none = fails<GeneralSecurityException> { td.m("TD") }
        assertEquals(listOf("No good Provider found.", null), listOf(none.message, none.cause))
        try {
            Security.addProvider(Prov("GmsCore_OpenSSL", false))
            Security.addProvider(Prov("Conscrypt", false))
            assertTrue(fails<GeneralSecurityException> { td.m("TD") }.cause!!.message!!.endsWith("GmsCore_OpenSSL"))
            Security.addProvider(Prov("AndroidOpenSSL", true))
            assertEquals("AndroidOpenSSL", (td.m("TD") as MessageDigest).provider.name)
        } finally {
            // Providers are JVM-wide, so they are removed even when an assertion fails.
            listOf("GmsCore_OpenSSL", "AndroidOpenSSL", "Conscrypt").forEach(Security::removeProvider)
        }
    }

    @Test
    fun td12_callAdapter() {
        val resp = ea.P_2()
        val err = IllegalStateException()
        val (ok, bad) = List(2) { CompletableFuture<Any?>() }
        val k = g9.g_2()
        TaggedDelegate(28, ok).onResponse(null, resp)
        TaggedDelegate(28, bad).onFailure(null, err)
        of(k).onResponse(null, resp)
        val got = k.result
        of(k).onFailure(null, err)
        // Kind 28 completes the future, normally or exceptionally; kind 0 stores the response in
        // k.result, and on failure a failed Result.
        assertEquals(listOf(resp, err, resp, err), listOf(ok.get(), bad.handle { _, t -> t }.get(), got, (k.result as Result<*>).exceptionOrNull()))
    }

    @Test
    fun td13_flingConstructorParcel() {
        val r = of(A.z_2()).p(null, 30f, 500f, null, null) as H.a_2
        assertEquals(listOf(30f, 0f, 500f), listOf(r.a, r.b.value, r.b.velocity))
        fun make(c: Class<*>) = of(c.getDeclaredConstructor()).t()
        assertTrue(make(ArrayList::class.java) is ArrayList<*>)
        val boom = fails<RuntimeException> { make(Boom::class.java) }
        // Constructor failures surface as RuntimeException naming the constructor, with the thrown
        // exception as the cause.
        assertEquals("Failed to invoke constructor 'app.bridge.TaggedDelegateTest\$Boom()' with no args", boom.message)
        assertEquals(listOf("IllegalStateException", "IllegalAccessException"), listOf(boom, fails<RuntimeException> { make(Hidden::class.java) }).map { it.cause!!.javaClass.simpleName })
        val out = android.os.Parcel.obtain()
        for (v in listOf(0x13fc00000L, 0L, 0x240000000L)) of(out).writeCompactValue(v)
        out.setDataPosition(0)
        // Zero is written as a lone byte, while the other two values are written as a byte
        // followed by a float.
        assertEquals("1 1.5 0 2 2.0", "${out.readByte()} ${out.readFloat()} ${out.readByte()} ${out.readByte()} ${out.readFloat()}")
    }

    @Test
    fun td14_keyShortcuts() {
        // The wrapped mapper negates the key code, so an expected -KEYCODE_H marks a combination
        // that falls through to it.
        val td = of(object : Q.V_2 { override fun v(event: KeyEvent) = -event.keyCode })
        val (l, r, u, d) = listOf(KEYCODE_DPAD_LEFT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_UP, KEYCODE_DPAD_DOWN)
        val table = mapOf(
            (META_SHIFT_ON or META_CTRL_ON) to mapOf(l to 35, r to 36, u to 38, d to 37, KEYCODE_H to -KEYCODE_H),
            META_CTRL_ON to mapOf(l to 4, r to 3, u to 6, d to 5, KEYCODE_H to 20, KEYCODE_FORWARD_DEL to 23, KEYCODE_DEL to 22, KEYCODE_BACKSLASH to 43),
            META_SHIFT_ON to mapOf(KEYCODE_MOVE_HOME to 41, KEYCODE_MOVE_END to 42),
            META_ALT_ON to mapOf(KEYCODE_DEL to 24, KEYCODE_FORWARD_DEL to 25))
        for ((meta, keys) in table) for ((code, cmd) in keys) assertEquals(cmd, td.v(KeyEvent(0, 0, ACTION_DOWN, code, 0, meta)))
    }

    @Test
    fun td15_viewModelFlowEventConsent() {
        val store = androidx.lifecycle.o0_2()
        val td = TaggedDelegate(store, { _, _ -> k0_2() }, j2.c_2())
        assertSame(td.getViewModel(k0_2::class), td.getViewModel(k0_2::class))
        // View models are cached per class under the default-key prefix plus the class name.
        assertEquals("androidx.lifecycle.ViewModelProvider.DefaultKey:androidx.lifecycle.k0_2", store.map.keys.single())
        assertEquals("Local and anonymous classes can not be ViewModels", fails<IllegalArgumentException> { td.getViewModel((object : k0_2() {})::class) }.message)
        a2.j_2.instance = a2.j_2()
        val flow = td.createOnceFlow()
        val before = flow.value
        a2.j_2.instance.callbacks.single().a()
        a2.j_2.instance.loadState = 1
        // The flow starts false and turns true when the callback fires; a flow made once loadState
        // is 1 starts true.
        assertEquals(listOf(false, true, true), listOf(before, flow.value, td.createOnceFlow().value))
        val tr = U4.o_2()
        of(q7.b_2 { tr }).logSessionEvent(E7.I_2())
        val ev = tr.transports.single().sent.single().first
        assertEquals("FIREBASE_APPQUALITY_SESSION json DEFAULT true", tr.transports[0].run { "$name ${encoding.a} ${ev.b} ${ev.a is E7.I_2}" })
        // The five strings are expected to give delegates whose text starts with G, D, U, U and U.
        assertEquals("GDUUU", listOf("+", "0", "", null, "+0").joinToString("") { "${TaggedDelegate.getInstance(it).delegate}".take(1) })
    }
}
