/*
 * Exercises several classes that share the name c_2, each picked by its constructor arguments.
 * They cover envelopes, a timestamp seek over synthetic pack bytes, a reflective extension loader,
 * loading of debug-meta properties files, a cached settings lookup through a content provider,
 * reply and callback adapters, and small holders. The pack and chunk helpers build byte data whose
 * offsets are known, so the seek results can be checked exactly. Settings serves a static map and
 * records every query, which shows when the lookup hits its cache. Lines keeps formatted log lines
 * for exact comparison.
 */
package io.sentry.internal.debugmeta

import android.content.ContentProvider
import android.content.ContentValues
import android.database.MatrixCursor
import android.graphics.Rect
import android.net.Uri
import android.util.SparseIntArray
import androidx.cardview.widget.CardView
import com.google.android.gms.internal.measurement.C1_2
import com.google.android.gms.internal.measurement.D1_2
import com.google.android.gms.internal.measurement.O1_2
import io.intercom.android.sdk.IntercomError
import io.sentry.ILogger
import io.sentry.JsonSerializer
import io.sentry.SentryEnvelopeHeader
import io.sentry.SentryEnvelopeItem
import io.sentry.SentryEnvelopeItemHeader
import io.sentry.SentryItemType
import io.sentry.SentryLevel
import io.sentry.protocol.SentryId
import io.sentry.protocol.r_2
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.net.URLClassLoader
import java.nio.ByteBuffer
import java.nio.file.Files
import java.util.Properties

/**
 * An extension with an Int constructor, whose argument is kept in flags.
 */
class Ext(@JvmField val flags: Int) : J2.n_2

/**
 * An extension lacking an Int constructor, used for the reflective failure case.
 */
class NoIntCtor : J2.n_2

class Settings : ContentProvider() {
    override fun onCreate() = true
    /**
     * A "prefix" path returns every key that starts with any selection argument; otherwise only
     * the first argument is matched exactly. Each query records its key, or "prefix".
     */
    override fun query(uri: Uri, p: Array<String>?, s: String?, args: Array<String>?, o: String?) = MatrixCursor(arrayOf("k", "v")).apply {
        val prefix = uri.lastPathSegment == "prefix"
        queries.add(if (prefix) "prefix" else args!![0])
        values.filterKeys { k -> if (prefix) args!!.any { k.startsWith(it) } else k == args!![0] }.forEach { addRow(arrayOf(it.key, it.value)) }
    }
    override fun getType(u: Uri) = null
    override fun insert(u: Uri, v: ContentValues?) = null
    override fun delete(u: Uri, s: String?, a: Array<String>?) = 0
    override fun update(u: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0

    companion object {
        /**
         * Shared across tests through the companion object, so c2_5 clears both before use.
         */
        val values = HashMap<String, String>()
        val queries = ArrayList<String>()
    }
}

@RunWith(RobolectricTestRunner::class)
class c_2Test {
    /**
     * A logger that keeps each call as "LEVEL message" for exact comparison.
     */
    private class Lines : ILogger {
        val lines = ArrayList<String>()
        override fun log(level: SentryLevel, message: String, vararg args: Any?) { lines.add("$level " + message.format(*args)) }
        override fun log(level: SentryLevel, message: String, throwable: Throwable?) { lines.add("$level $message") }
        /**
         * Prefixes the throwable's simple class name, which c2_4 matches.
         */
        override fun log(level: SentryLevel, throwable: Throwable?, message: String, vararg args: Any?) {
            lines.add("$level ${throwable?.javaClass?.simpleName} " + message.format(*args))
        }
        override fun isEnabled(level: SentryLevel?) = true
    }

    /** A pack header (00 00 01 BA) whose SCR is [us] microseconds, followed by [stuffing] bytes. */
    private fun pack(us: Long, stuffing: Int = 0): ByteArray {
        // Converts microseconds to 90 kHz ticks: 1_000_000 µs gives 90_000.
        val s = us * 9 / 100
        // The SCR bits are spread over five bytes with fixed marker bits. Fixed bytes follow, and
        // the last byte's low three bits give the stuffing length. Without stuffing, a pack is 14
        // bytes.
        return byteArrayOf(0, 0, 1, 0xBA.toByte(), (0x44L or (s shr 27 and 0x38) or (s shr 28 and 3)).toByte(), (s shr 20).toByte(),
            (s shr 12 and 0xF8 or 4 or (s shr 13 and 3)).toByte(), (s shr 5).toByte(), (s shl 3 and 0xF8 or 4).toByte(), 1, 0, 0, 3,
            (0xF8 or stuffing).toByte()) + ByteArray(stuffing) { 0xFF.toByte() }
    }

    /**
     * A start code, one id byte and a two-byte length whose high byte is zero, so the body must
     * stay under 256 bytes.
     */
    private fun chunk(code: Int, body: ByteArray) = byteArrayOf(0, 0, 1, code.toByte(), 0, body.size.toByte()) + body

    private fun seek(data: ByteArray, target: Long, start: Long = 0): List<Long> {
        // Returns the result's three fields as longs: a code, a time and a byte position. H sets
        // the input position where data begins.
        val r = c_2(s2.t_2(0), s2.o_2(0)).d(J2.k(data).apply { H = start }, target)
        return listOf(r.a.toLong(), r.b, r.c)
    }

    @Test
    fun c2_1_envelopes() {
        val item = SentryEnvelopeItem(SentryEnvelopeItemHeader(SentryItemType.Event, 2), "{}".toByteArray())
        val header = SentryEnvelopeHeader(SentryId(), null, null)
        // The header-and-items constructor keeps both exactly as given, in E and F.
        val both = c_2(header, listOf(item))
        assertSame(header, both.E)
        assertEquals(listOf(item), both.F)
        val id = SentryId("0123456789abcdef0123456789abcdef")
        // This constructor serializes as a header line with eventId and sdkVersion, then the item
        // header line, then the payload.
        val one = c_2(id, r_2("sdk", "1.0"), item)
        val out = ByteArrayOutputStream().also { JsonSerializer().f(one, it) }
        assertEquals("{\"eventId\":\"$id\",\"sdkVersion\":{\"name\":\"sdk\",\"version\":\"1.0\"}}\n{\"type\":\"Event\",\"length\":2}\n{}\n", out.toString())
    }

    @Test
    fun c2_2_seekFindsScrAroundTarget() {
        // The marker for no time, as returned below.
        val unset = -9223372036854775807L
        // The first SCR found already lies past the target. So code -1 reports that SCR with the
        // position where its pack starts, 50.
        assertEquals(listOf(-1L, 2_000_000L, 50L), seek(ByteArray(50) + pack(2_000_000), 1_000_000, 50))
        // 1_950_000 is close enough to the target for code 0. The position 18 is 4 bytes past the
        // second pack's start at 14.
        assertEquals(listOf(0L, unset, 18L), seek(pack(1_000_000) + pack(1_950_000), 2_000_000))
        // 1_000_000 lies below the target and 3_000_000 above it, so the earlier pack is chosen.
        // The position 7 is 4 bytes past its start at 3.
        assertEquals(listOf(0L, unset, 7L), seek(ByteArray(3) + pack(1_000_000) + pack(3_000_000), 2_000_000))
        // Stuffing, system header and PES packet are skipped with the packs inside them.
        val data = pack(1_000_000, 3) + chunk(0xBB, pack(9_000_000)) + chunk(0xE0, pack(9_000_000)) + pack(2_000_000)
        // Every counted SCR lies below the target. So code -2 reports the last one, 2_000_000,
        // with the position at the end of the 71 bytes.
        assertEquals(listOf(-2L, 2_000_000L, data.size.toLong()), seek(data, 5_000_000))
        // All-zero data holds no pack start code and yields the shared J2.g_2.d result.
        assertSame(J2.g_2.d, c_2(s2.t_2(0), s2.o_2(0)).d(J2.k(ByteArray(100)), 1_000_000))
        // Only the first 20000 bytes are searched: the pack at 21014 is not seen.
        assertEquals(listOf(-2L, 1_000_000L, 14L), seek(pack(1_000_000) + ByteArray(21000) + pack(1_950_000), 2_000_000))
    }

    @Test
    fun c2_3_extensionExtractor() {
        // The loader's c names the class to load; here it names no existing class.
        val loader = A2.b_2(0).apply { c = "no.such.Extension" }
        val missing = c_2(loader)
        assertNull(missing.e(1))
        loader.c = Ext::class.java.name
        // The same instance still returns null after c changes, so it keeps its first lookup
        // outcome. A new instance, below, finds Ext.
        assertNull(missing.e(1))
        assertEquals(5, (c_2(loader).e(5) as Ext).flags)
        // An argument that is not an Int fails with this message.
        try { c_2(loader).e("x"); fail() } catch (e: IllegalStateException) { assertEquals("Unexpected error creating extractor", e.message) }
        loader.c = NoIntCtor::class.java.name
        // A class without the Int constructor fails with a RuntimeException caused by
        // NoSuchMethodException.
        try { c_2(loader).e(1); fail() } catch (e: RuntimeException) { assertTrue(e.cause is NoSuchMethodException) }
    }

    @Test
    fun c2_4_debugMetaProperties() {
        val dirs = listOf("a=1", "a=\\u12", "a=3").map { text ->
            Files.createTempDirectory("meta").toFile().also { File(it, "sentry-debug-meta.properties").writeText(text) }
        }
        val logger = Lines()
        // A loader with a null parent sees only these roots. i() collects one Properties per
        // readable file and skips the malformed one.
        val found = c_2(logger, URLClassLoader(dirs.map { it.toURI().toURL() }.toTypedArray(), null)).i()!!
        assertEquals(listOf("1", "3"), found.map { (it as Properties).getProperty("a") })
        // One INFO line per loaded file and one ERROR line for the malformed file, in root order.
        assertEquals(listOf("INFO", "ERROR", "INFO"), logger.lines.map { it.substringBefore(" ") })
        assertTrue(logger.lines[1].matches(Regex("ERROR IllegalArgumentException file:.*properties file is malformed.")))
        val none = Lines()
        // The parent temp directory holds no such file itself, so i() returns null and logs once.
        assertNull(c_2(none, URLClassLoader(arrayOf(dirs[0].parentFile.toURI().toURL()), null)).i())
        assertEquals(listOf("INFO No sentry-debug-meta.properties file was found."), none.lines)
    }

    @Test
    fun c2_5_cachedSettingsLookup() {
        // Resets the shared store: no cache, flags off, "app:" as the only prefix and its maps
        // emptied, so state from other tests cannot leak in.
        val store = D1_2.a.apply { c = null; a = false; i = arrayOf("app:"); b.set(false); listOf(d, e, f, g).forEach { it.clear() } }
        val ctx = RuntimeEnvironment.getApplication()
        fun get(key: String) = c_2(O1_2(ctx, null), key).o()
        Settings.values.clear(); Settings.queries.clear()
        Settings.values.putAll(mapOf("app:x" to "1", "app:y" to "2", "plain" to "p", "other:z" to "3"))
        Robolectric.setupContentProvider(Settings::class.java, "com.google.android.gsf.gservices")
        // Keys under "app:" are fetched together by one prefix query, and app:z is null without
        // any further query.
        assertEquals(listOf("1", "2", null), listOf(get("app:x"), get("app:y"), get("app:z")))
        assertEquals(listOf("prefix"), Settings.queries)
        // Other keys are queried one at a time and cached, misses included, so the second "none"
        // issues no query.
        assertEquals(listOf("p", null, null, "p"), listOf(get("plain"), get("none"), get("none"), get("plain")))
        assertEquals(listOf("prefix", "plain", "none"), Settings.queries)
        Settings.values["plain"] = "q"
        // A change notification on C1_2.a drops the cache. Then plain reads the new "q", and app:x
        // triggers a fresh prefix query.
        ctx.contentResolver.notifyChange(C1_2.a, null)
        assertEquals(listOf("q", "1"), listOf(get("plain"), get("app:x")))
        assertEquals(listOf("prefix", "plain", "none", "plain", "prefix"), Settings.queries)
        // The cleared cache no longer holds the earlier miss for "none".
        assertFalse(store.c!!.containsKey("none"))
    }

    @Test
    fun c2_6_repliesAndCallbacks() {
        val got = ArrayList<Any?>()
        // a puts null before the list's "ok" and replies with that list; its own argument does not
        // appear in the reply.
        c_2(arrayListOf<Any?>("ok"), l8.c_2 { got.add(it) }).a("ignored")
        // j replies with a list that starts with the exception's simple class name and its
        // toString.
        c_2(null, l8.c_2 { got.add(it) }).j(IllegalStateException("boom"))
        assertEquals(listOf(null, "ok"), got[0])
        assertEquals(listOf("IllegalStateException", "java.lang.IllegalStateException: boom"), (got[1] as List<*>).take(2))
        // g encodes "hi" through the codec and replies with the resulting bytes, which read back
        // as "<hi>".
        c_2(l8.e_2 { got.add(String(it!!.array())) }, O1_2(null, m4.n_2(l8.l_2 { ByteBuffer.wrap("<$it>".toByteArray()) }))).g("hi")
        assertEquals("<hi>", got[2])
        val result = object : l8.o_2 {
            override fun a(result: Any?) { got.add(result) }
            override fun b(code: String?, message: String?, details: Any?) { got.add(listOf(code, message, details)) }
        }
        // A failure becomes b with the code as text, the message, and a map of both. Success
        // becomes a with "User created".
        c_2(result, G8.a_2()).onFailure(IntercomError(404, "nope"))
        c_2(result, G8.a_2()).onSuccess()
        assertEquals(listOf(listOf("404", "nope", mapOf("code" to 404, "message" to "nope")), "User created"), got.drop(3))
        val posted = ArrayList<Runnable>()
        // This call posts callbacks to the list instead of running them.
        val call = ea.m_2 { posted.add(it) }
        val calls = ArrayList<Any?>()
        val callback = object : ea.g_2 {
            override fun onFailure(call: ea.d_2, t: Throwable) { calls.add(call to t) }
            override fun onResponse(call: ea.d_2, response: ea.P_2) { calls.add(call to response) }
        }
        val response = ea.P_2()
        val failure = IOException("down")
        c_2(callback, call).onResponse(call, response)
        c_2(callback, call).onFailure(call, failure)
        // Both callbacks were only posted, so nothing is delivered until the posted runnables run,
        // in order.
        assertTrue(calls.isEmpty())
        posted.forEach { it.run() }
        assertEquals(listOf(call to response, call to failure), calls)
        val sources = app.tagged.f_2()
        val key = N5.j_2()
        sources.G[key] = "listener"
        // L removes this key's entry from the sources' G map.
        c_2(key, sources).L(N5.i_2())
        assertTrue(sources.G.isEmpty())
    }

    @Test
    fun c2_7_smallHolders() {
        val scheduler = A7.x_2()
        // An empty set schedules nothing; a set with one element schedules once, with delay 0.
        c_2(LinkedHashSet<Any>(), scheduler).b()
        c_2(linkedSetOf("a"), scheduler).b()
        assertEquals(listOf(0L), scheduler.delays)
        val dir = Files.createTempDirectory("markers").toFile()
        c_2("started", b7.b_2(dir)).c()
        // A second call on an existing marker adds no log line.
        c_2("started", b7.b_2(dir)).c()
        // A missing directory makes marker creation fail, and the failure is logged under the tag
        // checked below.
        c_2("lost", b7.b_2(File(dir, "missing"))).c()
        assertTrue(File(dir, "started").exists())
        assertEquals(listOf("Error creating marker: lost"), ShadowLog.getLogsForTag("FirebaseCrashlytics").map { it.msg })
        val buffer = s2.o_2(8).apply { b = 3 }
        // f empties a and sets both b and c to zero.
        c_2(null, buffer).f()
        assertEquals(listOf(0, 0, 0), listOf(buffer.a.size, buffer.b, buffer.c))
        val snapshot = c_2(18)
        @Suppress("UNCHECKED_CAST") val live = snapshot.E as HashMap<Any?, Any?>
        live["k"] = 1
        // h copies E on its first call and returns that same copy afterwards, so later writes to E
        // do not show.
        val first = snapshot.h()
        live["j"] = 2
        assertSame(first, snapshot.h())
        assertEquals(mapOf("k" to 1), first)
        val counts = c_2(0)
        (counts.E as SparseIntArray).put(3, 4)
        // l clears the sparse array.
        counts.l()
        assertEquals(0, (counts.E as SparseIntArray).size())
        // G holds the insets that m adds to the given padding.
        val card = CardView(RuntimeEnvironment.getApplication()).apply { G.set(1, 2, 3, 4) }
        // m records the raw values in H and sets each padding to its value plus G's matching side:
        // 10 + 1 = 11, and so on.
        c_2(null, card).m(10, 20, 30, 40)
        assertEquals(Rect(10, 20, 30, 40), card.H)
        assertEquals(listOf(11, 22, 33, 44), listOf(card.paddingLeft, card.paddingTop, card.paddingRight, card.paddingBottom))
        val loads = ArrayList<Any?>()
        val resolver = c_2(r9.a_2 { loads.add(it); "v-$it" }, d8.h_2(w9.c_2()))
        // The second lookup of the same key is served without loading again.
        assertEquals(listOf("v-key", "v-key"), listOf(resolver.n(z9.I_2("key")), resolver.n(z9.I_2("key"))))
        assertEquals(listOf<Any?>("key"), loads)
        // For these inputs k matches integer division: 6/3 = 2, 7/3 = 2, 9/3 = 3 and 2/3 = 0.
        assertEquals(listOf(2, 2, 3, 0), listOf(c_2.k(6, 3), c_2.k(7, 3), c_2.k(9, 3), c_2.k(2, 3)))
    }
}
