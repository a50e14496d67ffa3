/*
 * Tests ChannelHandler through many constructor overloads; each test pairs it with different
 * collaborators and asserts what reaches them. Interface calls are captured by the reflective
 * proxy from rec into the shared log, so tests read entries as method name followed by arguments,
 * in call order. send encodes a method-call message with JsonCodec, feeds it to onMessage and
 * turns the captured reply buffer back into a string, or null when no buffer was sent. Robolectric
 * supplies the main looper, package manager, Build fields and screen qualifiers that the device,
 * event and view tests depend on.
 */
package app.device

import android.content.pm.FeatureInfo
import android.database.sqlite.*
import android.os.*
import android.view.*
import androidx.recyclerview.widget.J_2
import androidx.work.impl.WorkDatabase
import callback.Entry
import channel.*
import com.google.android.gms.internal.measurement.*
import com.google.gson.Gson
import com.google.gson.JsonIOException
import com.google.gson.Strictness
import drm.DrmEventListener
import events.ListenerHolder
import extractor.BitArray
import flow.MutableState
import http.*
import io.intercom.android.sdk.IntercomError
import io.sentry.ILogger
import io.sentry.T1_2
import json.*
import layout.LayoutValue
import media.*
import messages.BinaryReply
import org.json.JSONArray
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowBuild
import path.*
import playlist.SourceHolder
import requests.ResourceRequestManager
import source.SourceEventListener
import source.LoadInfo as Info
import sql.SqlQuery
import state.ValueHolder
import support.IntercomBridge
import tables.ProgramTableReader
import ts.*
import java.io.ByteArrayInputStream
import java.io.IOException
import java.nio.ByteBuffer

@RunWith(RobolectricTestRunner::class)
class ChannelHandlerTest {
    /**
     * Each entry holds the method name at index 0 and the call's arguments after it. JUnit creates
     * a new test instance per test method, so entries never carry over between tests.
     */
    private val log = ArrayList<List<Any?>>()

    // Logs each call as [method, args...]
    private fun rec(vararg types: Class<*>): Any = java.lang.reflect.Proxy.newProxyInstance(javaClass.classLoader, types) { _, m, a ->
        log += listOf(m.name, *(a ?: arrayOf())); null
    }

    /**
     * The message carries "args":3, so handlers see 3 as the call arguments. The handler is
     * expected to answer through the BinaryReply proxy. That call is the last log entry, and
     * removeLast drops it so a second send starts from the same log size. For example, the echo
     * handler in ch3 produces [["echo",3]]: the success value wrapped in a one-element array.
     */
    private fun send(handler: CallHandler, method: String): String? {
        ChannelHandler(handler, Channel(null, "dev", JsonCodec.INSTANCE, null))
            .onMessage(ByteBuffer.wrap("{\"method\":\"$method\",\"args\":3}".toByteArray()), rec(BinaryReply::class.java) as BinaryReply)
        // Index 1 is the first argument of the reply call, the ByteBuffer. A null buffer, as for
        // an unknown method, makes send return null.
        return (log.removeLast()[1] as ByteBuffer?)?.let { Charsets.UTF_8.decode(it).toString() }
    }

    @Test
    fun ch1_eventsPostedWithResolvedPeriod() {
        // The holder knows period "p" with sequence 7 and has firstWindowIndex 5. Every window
        // index passed in is therefore expected to arrive shifted by 5.
        val holder = SourceHolder("h").apply { periodIds += PeriodId("p", 7); firstWindowIndex = 5 }
        val main = SystemHandlerWrapper(Handler(Looper.getMainLooper()))
        val ch = ChannelHandler(holder, ListenerHolder(main, rec(SourceEventListener::class.java, DrmEventListener::class.java)))
        val manager = ResourceRequestManager(null)
        val (id, info, data) = Triple(PeriodId("p", 7), Info(), LoadInfo())
        val io = IOException("io")
        // All calls pass window index 2, so listeners should see 2 + 5 = 7.
        ch.onLoadStarted(2, id, info, data); ch.onLoadCompleted(2, id, info, data); ch.onLoadCanceled(2, id, info, data)
        ch.onLoadError(2, id, info, data, io, true); ch.onSessionAcquired(2, id, 4); ch.onKeysLoaded(2, id)
        // The last call uses a period id the holder was not given. Only one onKeysLoaded appears
        // in the expected log, so this event is dropped.
        ch.onKeysRestored(2, id); ch.onKeysRemoved(2, id); ch.onSessionReleased(2, id); ch.onKeysLoaded(2, PeriodId("p", 8))
        // Window indexes 3 and 4 are expected to reach the manager as 8 and 9, by the same +5
        // shift.
        ChannelHandler(holder, ListenerHolder(main, manager)).apply { onFormatChanged(3, id, data); onSessionManagerError(4, id, io) }
        // Nothing has been delivered before the looper runs, so dispatch is posted to the
        // main-looper handler rather than called inline.
        assertTrue(log.isEmpty() && manager.received.isEmpty())
        shadowOf(Looper.getMainLooper()).idle()
        // The resolved id pairs the holder's "h" with the original period "p" and keeps sequence
        // 7.
        val p = PeriodId(android.util.Pair.create("h", "p"), 7)
        assertEquals(listOf("Started", "Completed", "Canceled").map { listOf("onLoad$it", 7, p, info, data) } +
            listOf(listOf("onLoadError", 7, p, info, data, io, true), listOf("onSessionAcquired", 7, p, 4)) +
            listOf("onKeysLoaded", "onKeysRestored", "onKeysRemoved", "onSessionReleased").map { listOf(it, 7, p) }, log)
        assertEquals(listOf(listOf(8, p, data), listOf(9, p, io)), manager.received)
    }

    /**
     * Builds a 4-byte program entry: the program number as two big-endian bytes, then the 13-bit
     * PID with the top three bits set. For example, entry(1, 0x100) gives 00 01 E1 00.
     */
    private fun entry(number: Int, id: Int) = byteArrayOf((number shr 8).toByte(), number.toByte(), (0xE0 or (id shr 8)).toByte(), id.toByte())

    @Test
    fun ch2_programTableRegistersReaders() {
        // The reader under key 0 is pre-seeded so its removal can be checked. After the accepted
        // table, the asserted keys are only 0x100 and 0x1FFF.
        val ts = TsExtractor().apply { readers.put(0, "pat") }
        val ch = ChannelHandler(BitArray(ByteArray(4)), ts)
        // Neither header registers a reader. The first starts with a nonzero byte, and the second
        // lacks the 0x80 bit that the accepted header 0xB0 has.
        for (head in listOf(byteArrayOf(1, 0x80.toByte()), byteArrayOf(0, 0x7f))) {
            ch.consume(ParsableBytes(head + ByteArray(6) + entry(1, 0x100)))
            assertEquals(1, ts.readers.size())
        }
        // In the accepted table, program 0 with PID 0x10 registers no reader, and PID 0x100
        // appears only once among the keys.
        ch.consume(ParsableBytes(byteArrayOf(0, 0xB0.toByte()) + ByteArray(6) + entry(1, 0x100) + entry(0, 0x10) +
            entry(2, 0x1FFF) + entry(3, 0x100) + byteArrayOf(9, 9)))
        assertEquals(listOf(0x100, 0x1FFF), (0 until ts.readers.size()).map { ts.readers.keyAt(it) })
        assertEquals(2, ts.remainingTables)
        // The reader stored for 0x1FFF is a SectionReader wrapping a ProgramTableReader built for
        // that same PID.
        assertEquals(0x1FFF, ((ts.readers.get(0x1FFF) as SectionReader).reader as ProgramTableReader).pid)
    }

    @Test
    fun ch3_methodCallDecodedAndReplied() {
        // Echo answers with the method name and arguments. "boom" throws instead, to drive the
        // handler's error reply.
        val echo = object : CallHandler {
            override fun onMethodCall(call: MethodCall, result: MethodResult) =
                if (call.method == "boom") throw IllegalStateException("bad") else result.success(listOf(call.method, call.arguments))
        }
        assertEquals("[[\"echo\",3]]", send(echo, "echo"))
        // An exception becomes an error reply holding "error", the message and a stack-trace
        // string. The trace begins with the exception's toString and has frames from this package.
        assertTrue(send(echo, "boom")!!.startsWith("[\"error\",\"bad\",\"java.lang.IllegalStateException: bad\\n\\tat app.device."))
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    fun ch4_deviceInfoFromBuild() {
        val ctx = RuntimeEnvironment.getApplication()
        // A feature with a null name is also registered. Only "cam" is expected in systemFeatures,
        // so null-named features are filtered out.
        for (n in listOf("cam", null)) shadowOf(ctx.packageManager).addSystemAvailableFeature(FeatureInfo().apply { name = n })
        // With these brand and device values, the test expects isPhysicalDevice to be false.
        ShadowBuild.setBrand("generic_x"); ShadowBuild.setDevice("generic_y"); ShadowBuild.setSerial("SN1")
        val device = ChannelHandler(ctx.packageManager, ctx.getSystemService(WindowManager::class.java))
        // The reply is an array whose first element is the device-info map.
        val map = JSONArray(send(device, "getDeviceInfo")).getJSONObject(0)
        // widthPx 720 follows from the qualifiers: 360dp at xhdpi, a density of 2.
        assertEquals(listOf("generic_x", false, "SN1", "[\"cam\"]", 35, 720), listOf(map["brand"], map["isPhysicalDevice"],
            map["serialNumber"], map["systemFeatures"].toString(), map.getJSONObject("version")["sdkInt"], map.getJSONObject("displayMetrics")["widthPx"]))
        // An unrecognized method sends a null reply buffer, which send returns as null.
        assertNull(send(device, "other"))
    }

    @Test
    fun ch5_longValueAndPreferenceRoundTrip() {
        // SQLiteDatabase.create(null) makes an in-memory database that is lost on close.
        val db = WorkDatabase(SQLiteDatabase.create(null))
        val ch = ChannelHandler(db, PreferenceInserter(db))
        listOf(Preference("a", 42L), Preference("n", null)).forEach(ch::insertPreference)
        // A stored null and a key never inserted both read back as null.
        assertEquals(listOf(42L, null, null), listOf("a", "n", "missing").map { ch.getLongValue(it) })
        // A blob stored as the value cannot be read as a long, so the read below is expected to
        // throw SQLiteException.
        db.db.execSQL("INSERT INTO Preference VALUES ('blob', x'0102')")
        // The pool is emptied first, so the entry under key 1 can only come from the failing read.
        // Its first argument being null shows the binding is released even when the read throws.
        SqlQuery.queryPool.clear()
        assertThrows(SQLiteException::class.java) { ch.getLongValue("blob") }
        assertNull(SqlQuery.queryPool[1]!!.args[0])
        db.db.execSQL("DROP TABLE Preference")
        // Once the table is dropped, the insert fails. The next assertion checks that no
        // transaction is left open after that failure.
        assertThrows(SQLiteException::class.java) { ch.insertPreference(Preference("b", 1L)) }
        assertFalse(db.db.inTransaction())
        db.db.close()
    }

    @Test
    fun ch6_jsonBodyConvertedThroughAdapter() {
        var closed = 0
        // Encodes text with cs and wraps it in a stream whose close bumps the counter. type
        // becomes the body's content type when given.
        fun body(text: String, type: String? = null, cs: java.nio.charset.Charset = Charsets.UTF_8) = ResponseBody(
            object : ByteArrayInputStream(text.toByteArray(cs)) { override fun close() { closed++ } }, type?.let { ContentType(it) })
        val settings = JsonSettings()
        val ch = ChannelHandler(settings, Gson().getAdapter(Map::class.java))
        // Without a content type the body is decoded as UTF-8.
        assertEquals(mapOf("k" to "é"), ch.convert(body("{\"k\":\"é\"}")))
        // The charset parameter in the content type decodes a UTF-16BE body correctly.
        assertEquals(mapOf("k" to "é"), ch.convert(body("{\"k\":\"é\"}", "text/json; charset=UTF-16BE", Charsets.UTF_16BE)))
        // An unquoted key fails under the default strictness. Gson's malformed-JSON error is an
        // IOException.
        assertThrows(IOException::class.java) { ch.convert(body("{k:1}")) }
        // The strictness is read from the shared settings at conversion time, so this change
        // affects later convert calls.
        settings.strictness = Strictness.LENIENT
        // Gson's Map adapter reads JSON numbers as Double, so 1 comes back as 1.0.
        assertEquals(mapOf("k" to 1.0), ch.convert(body("{k:1}")))
        assertEquals("JSON document was not fully consumed.", assertThrows(JsonIOException::class.java) { ch.convert(body("{} {}")) }.message)
        // Five convert calls were made, three of them throwing, and every body was closed.
        assertEquals(5, closed)
    }

    @Test
    fun ch7_pathDataToNodes() {
        val nodes = ArrayList<Any>()
        val ch = ChannelHandler(0)
        // Covers every command letter in both cases. Extra pairs after M and m become Line and
        // RelativeLine. Numbers split on a sign or dot without whitespace, as in "1-2" and
        // ".5-.5". Arc flags "1 0" and "0,1" map to true,false and false,true. Exponents parse
        // too: -1e1 = -10 and 2.5E-1 = .25.
        ch.parsePathData(" M1 2 3 4m5,6 7,8 9L1-2l.5-.5H3h-1V2v-0C1 2 3 4 5 6c1 2 3 4 5 6S1 2 3 4s1 2 3 4" +
            "Q1 2 3 4q1 2 3 4T1 2t3 4A5 5 0 1 0 9 9a5 5 30 0,1 -1e1 2.5E-1z ", nodes)
        assertEquals(listOf(Move(1f, 2f), Line(3f, 4f), RelativeMove(5f, 6f), RelativeLine(7f, 8f), Line(1f, -2f),
            RelativeLine(.5f, -.5f), Horizontal(3f), RelativeHorizontal(-1f), Vertical(2f), RelativeVertical(-0f),
            Curve(1f, 2f, 3f, 4f, 5f, 6f), RelativeCurve(1f, 2f, 3f, 4f, 5f, 6f), SmoothCurve(1f, 2f, 3f, 4f),
            RelativeSmoothCurve(1f, 2f, 3f, 4f), Quad(1f, 2f, 3f, 4f), RelativeQuad(1f, 2f, 3f, 4f), SmoothQuad(1f, 2f),
            RelativeSmoothQuad(3f, 4f), Arc(5f, 5f, 0f, true, false, 9f, 9f), RelativeArc(5f, 5f, 30f, false, true, -10f, .25f),
            Close), nodes)
        // Long mantissas, a tiny value and 1e39 (beyond Float range) are included. The parser must
        // agree with String.toFloat in each case.
        val numbers = listOf("-.5", "-0", "3.14159265358979323846264", "12345678901234567890123", "123456789",
            "0.000000000000000000001234", "-2.5e-30", "7E+3", "1e39")
        // 70 arguments cycle through the nine forms. Each number after h is expected to repeat the
        // command.
        val many = List(70) { numbers[it % 9] }.also { nodes.clear() }
        ch.parsePathData("h" + many.joinToString(" "), nodes)
        assertEquals(many.map { RelativeHorizontal(it.toFloat()) }, nodes)
        // An unknown letter fails with IllegalArgumentException naming the letter.
        assertEquals("Unknown command for: X", assertThrows(IllegalArgumentException::class.java) { ch.parsePathData("M1 2X3", nodes) }.message)
    }

    @Test
    fun ch8_viewWithinBounds() {
        // The views span [-10,20], [10,40], [60,90] and [90,120]. Next, view 1's right is set to
        // 50.
        val views = listOf(-10, 10, 60, 90).map { View(RuntimeEnvironment.getApplication()).apply { left = it; right = it + 30 } }
        views[1].right = 50
        // The overrides return the child at an index, its right and left edges, and two bounds:
        // 100 from d and 0 from e.
        val ch = ChannelHandler(object : J_2 {
            override fun a(index: Int) = views[index]
            override fun b(view: View) = view.right
            override fun c(view: View) = view.left
            override fun d() = 100
            override fun e() = 0
        })
        // With these arguments, scanning 0 until 4 returns the first view inside [0,100], which is
        // views[1].
        assertSame(views[1], ch.findViewWithinBounds(0, 4, 24579, 0x4))
        // With start 3 and end -1 the result is views[2]; views[3] is not chosen because it
        // reaches 120.
        assertSame(views[2], ch.findViewWithinBounds(3, -1, 24579, 0))
        assertSame(views[2], ch.findViewWithinBounds(0, 4, 0, 24579))
        // With 0x1000 as the last argument, no view qualifies.
        assertNull(ch.findViewWithinBounds(0, 1, 24579, 0x1 shl 12))
        // Against bounds 0..100: [-10,20] starts below 0, [10,50] and [60,90] fit, and [90,120]
        // ends past 100.
        assertEquals(listOf(false, true, true, false), views.map { ch.isViewWithinBounds(it) })
    }

    @Test
    fun ch9_callbacksAndState() {
        val entry = Entry()
        // onResult is expected to reply with the entry followed by the list's contents. onError
        // replies with a list whose second element is the exception's toString.
        ChannelHandler(arrayListOf<Any>("x"), rec(Reply::class.java)).apply { onResult(entry); onError(IllegalStateException("no")) }
        assertEquals(listOf("reply", listOf(entry, "x")), log[0])
        assertEquals("java.lang.IllegalStateException: no", (log[1][1] as List<*>)[1])
        val result = rec(MethodResult::class.java)
        // The failure reply carries the code as the string "404" plus a details map with the
        // numeric code. Success replies "User created".
        ChannelHandler(result, IntercomBridge()).apply { onFailure(IntercomError(404, "nf")); onSuccess() }
        assertEquals(listOf(listOf("error", "404", "nf", mapOf("code" to 404, "message" to "nf")), listOf("success", "User created")), log.drop(2))
        val item = T1_2()
        assertSame(item, ChannelHandler(rec(ILogger::class.java) as ILogger, item).peekItem())
        // Each publish advances the first component of the stored pair, so two publishes give
        // Int.MIN_VALUE + 2.
        val counted = ChannelHandler(18).apply { publish("a"); publish("a") }
        assertEquals(Pair(Int.MIN_VALUE + 2, "a"), (counted.target as MutableState).value)
        val value = LayoutValue()
        assertSame(value, ChannelHandler(null, ValueHolder(value)).currentValue())
    }

    /**
     * Gives the handlers a mutable int to append digits to.
     */
    class St(@JvmField var n: Int) : d_2()

    @Test
    fun ch10_handlersRestoreEventAfterStatus2OrNone() {
        /**
         * The handlers are split across two maps, target and delegate. Their return values differ:
         * h_2 with 0, 1 or 2, or a plain string.
         */
        val ch = ChannelHandler(9)
        // Each handler appends its key as a digit
        fun handler(key: Int, out: Any?) = key to p_2 { _, args -> (args[0].event.b as St).apply { n = n * 10 + key }; out }
        (ch.target as MutableMap<Int, Any?>).putAll(listOf(handler(4, h_2(0)), handler(2, h_2(2)), handler(3, "x"), handler(1, h_2(1))))
        (ch.delegate as MutableMap<Int, Any?>) += handler(5, h_2(2))
        val event = c_2(St(0))
        ch.applyHandlers(com.google.firebase.messaging.y_2(), event)
        /**
         * Starting from 0, the value 145 can only arise from keys 1, 4 and 5 appending in that
         * order. Keys 2 and 3 leave no digit on this event.
         */
        assertEquals(145, (event.b as St).n)
    }
}
