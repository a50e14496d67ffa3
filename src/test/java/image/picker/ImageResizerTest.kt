package image.picker

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.ExifInterface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.inputmethod.InputMethodManager
import analytics.EventReceiver
import channel.Reply
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.l_2
import crypto.PrimitiveCatalog
import crypto.PrimitiveFactory
import engine.Messenger
import io.sentry.*
import io.sentry.clientreport.DiscardReason
import io.sentry.internal.debugmeta.c_2
import media.PendingResult
import model.WorkId
import node.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import segment.WordIterator
import token.StoredToken
import token.TokenResult
import ui.ModifierNode
import wrapping.PrimitiveAdapter
import java.io.File
import java.io.IOException
import java.security.GeneralSecurityException

@RunWith(RobolectricTestRunner::class)
class ImageResizerTest {
    private val app = RuntimeEnvironment.getApplication()
    private val got = ArrayList<Any?>()

    private fun img(name: String, w: Int, h: Int, png: Boolean) = File(app.filesDir, name).also { f ->
        val b = Bitmap.createBitmap(w, h, if (png) Bitmap.Config.ARGB_8888 else Bitmap.Config.RGB_565)
        f.outputStream().use { b.compress(if (png) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG, 90, it) }
    }.path

    private fun size(p: String) = BitmapFactory.Options().also { it.inJustDecodeBounds = true; BitmapFactory.decodeFile(p, it) }.let { "${it.outWidth}x${it.outHeight}" }

    class P(val n: Int, val all: Boolean = false) : PrimitiveFactory<String, Int>(String::class.java, Int::class.javaObjectType), PrimitiveAdapter<String, Int> {
        override fun inputClass() = String::class.java
        override fun equals(other: Any?) = all || other is P && other.n == n
        override fun hashCode() = 0
    }

    inner class Pos(val name: String) : ModifierNode(), PositionAwareNode {
        init { kinds = 0x100; aggregateKinds = 0x100; coordinator = "c" }
        override fun onPositioned(coordinates: Any) { got += "$name@$coordinates" }
    }

    private fun node(state: Int, head: ModifierNode) = Node().apply { flags.state = state; attached = true; chain.head = head; positionDispatchNeeded = true }

    @Test
    fun ir1_scalesWithinLimitsIntoCache() {
        val r = ImageResizer(app, 0, null)
        val src = img("a.jpg", 4000, 3000, false)
        ExifInterface(src).apply { setAttribute("Make", "Acme"); saveAttributes() }
        val out = r.resizeImageIfNeeded(src, 1000.0, null, 80)
        assertEquals(File(app.cacheDir, "scaled_a.jpg").path, out)
        assertEquals("1000x750", size(out))
        assertEquals("Acme", ExifInterface(out).getAttribute("Make"))
        assertEquals("667x500", size(r.resizeImageIfNeeded(src, 1000.0, 500.0, 80)))
    }

    @Test
    fun ir1_pngUnchangedPathsAndExifFailure() {
        val r = ImageResizer(app, 0, null)
        val png = img("b.png", 40, 30, true)
        val out = r.resizeImageIfNeeded(png, 20.0, null, 50)
        assertEquals("20x15", size(out))
        assertEquals(0x89.toByte(), File(out).readBytes()[0])
        println(ShadowLog.getLogsForTag("ImageResizer").map { it.msg })
        assertEquals(png, r.resizeImageIfNeeded(png, null, null, 100))
        val bad = File(app.filesDir, "c.jpg").apply { writeText("no image") }.path
        assertEquals(bad, r.resizeImageIfNeeded(bad, 10.0, 10.0, 50))
    }

    @Test
    fun ir2_countsAttachRestoreAndReset() {
        val o = SentryOptions()
        val r = ImageResizer(o)
        val h = SentryEnvelopeHeader(null, null, null)
        fun item(t: SentryItemType, s: String) = s.toByteArray().let { SentryEnvelopeItem(SentryEnvelopeItemHeader(t, it.size), it) }
        fun counts(e: c_2) = (e.F as List<SentryEnvelopeItem>).last().getClientReport(o.serializer)!!.discardedEvents.associate { "${it.reason}/${it.category}" to it.quantity }
        val env = c_2(h, listOf(item(SentryItemType.Event, "{}")))
        assertSame(env, r.attachReportToEnvelope(env))
        r.recordLostEvent(DiscardReason.NETWORK_ERROR, DataCategory.Error)
        r.recordLostEnvelope(DiscardReason.SAMPLE_RATE, c_2(h, listOf(item(SentryItemType.Transaction, """{"spans":[{},{},{}]}"""), item(SentryItemType.Attachment, "x"))))
        val out = r.attachReportToEnvelope(env)
        assertSame(h, out.E)
        assertEquals(2, (out.F as List<*>).size)
        val want = mapOf("network_error/error" to 1L, "sample_rate/span" to 4L, "sample_rate/transaction" to 1L, "sample_rate/attachment" to 1L)
        assertEquals(want, counts(out))
        assertSame(env, r.attachReportToEnvelope(env))
        r.recordLostEnvelopeItem(DiscardReason.QUEUE_OVERFLOW, (out.F as List<SentryEnvelopeItem>)[1])
        assertEquals(want, counts(r.attachReportToEnvelope(env)))
        val cats = SentryItemType.values().map { ImageResizer.categoryForItemType(it).category }
        assertEquals("error session transaction user_report profile metric_bucket attachment monitor replay default", cats.joinToString(" "))
        assertEquals(DataCategory.Default, ImageResizer.categoryForItemType(null))
    }

    @Test
    fun ir3_logsOnlyInDebugAtOrAboveLevel() {
        val sink = object : ILogger {
            override fun log(level: SentryLevel, message: String, vararg args: Any?) { got += "$level $message ${args.toList()}" }
            override fun log(level: SentryLevel, message: String, throwable: Throwable?) { got += "$level $message $throwable" }
            override fun log(level: SentryLevel, throwable: Throwable?, message: String, vararg args: Any?) { got += "$level $throwable $message" }
            override fun isEnabled(level: SentryLevel?) = true
        }
        val o = SentryOptions().apply { diagnosticLevel = SentryLevel.WARNING }
        val l = ImageResizer(o, sink)
        l.log(SentryLevel.ERROR, "a")
        o.isDebug = true
        l.log(SentryLevel.INFO, "b")
        l.log(SentryLevel.WARNING, "c %s", 1)
        l.log(SentryLevel.ERROR, "d", IOException("x"))
        l.log(SentryLevel.FATAL, IOException("y"), "e")
        assertEquals(listOf("WARNING c %s [1]", "ERROR d java.io.IOException: x", "FATAL java.io.IOException: y e"), got)
        assertFalse(l.isEnabled(null))
    }

    @Test
    fun ir4_wordBoundaries() {
        val t = "hello big world"
        val w = ImageResizer(t, 0, WordIterator(t))
        assertEquals(listOf(6, 10, -1), listOf(0, 6, 10).map { w.nextWordStart(it) })
        assertEquals(listOf(5, 9, 15, -1), listOf(0, 5, 10, 15).map { w.nextWordEnd(it) })
        assertEquals(listOf(10, 6, 0, -1), listOf(15, 10, 6, 0).map { w.previousWordStart(it) })
        assertEquals(listOf(9, 5, -1), listOf(15, 9, 5).map { w.previousWordEnd(it) })
        assertThrows(IllegalArgumentException::class.java) { w.nextWordEnd(16) }
    }

    @Test
    fun ir5_oneTokenPerId() {
        val r = ImageResizer(11)
        val a = WorkId("s")
        val c = WorkId("t")
        val ta = r.tokenFor(a)
        assertSame(ta, r.tokenFor(a))
        val tb = r.tokenFor(WorkId("s", 1))
        r.tokenFor(c)
        assertEquals(listOf(ta, tb), r.removeAll("s"))
        assertFalse(r.contains(a))
        assertNull(r.remove(a))
        assertTrue(r.contains(c))
        assertEquals(c, r.remove(c)!!.id)
        assertFalse(r.contains(c))
    }

    @Test
    fun ir6_registryAllowsOnlyTwoWayEqualDuplicates() {
        val cat = PrimitiveCatalog()
        val r = ImageResizer(cat)
        r.registerFactory(P(1))
        r.registerFactory(P(1))
        r.registerWrapper(P(1))
        r.registerWrapper(P(1))
        assertThrows(GeneralSecurityException::class.java) { r.registerFactory(P(2, true)) }
        assertThrows(GeneralSecurityException::class.java) { r.registerWrapper(P(2)) }
        assertThrows(NullPointerException::class.java) { r.registerWrapper(null) }
        assertEquals(1, (r.context as Map<*, *>).size)
        assertEquals(1, (r.exifDataCopier as Map<*, *>).size)
        assertTrue(cat.factories.isEmpty() && cat.wrappers.isEmpty())
    }

    @Test
    fun ir7_positionedDepthFirstAndEditingState() {
        val d = Delegator().apply { kinds = 0x100; aggregateKinds = 0x100 }
        d.delegate = Pos("p1").apply { child = Pos("p2") }
        val root = node(5, d)
        val idle = node(0, Pos("skip"))
        root.childList.add(node(5, Pos("p3")))
        root.childList.add(idle)
        ImageResizer.dispatchPositioned(root)
        assertEquals(listOf("p2@c", "p1@c", "p3@c"), got)
        assertFalse(root.positionDispatchNeeded || idle.positionDispatchNeeded)
        val s = ImageResizer.buildEditingState("ab", 1, 2, -1, -1)
        assertEquals(mapOf("text" to "ab", "selectionBase" to 1, "selectionExtent" to 2, "composingBase" to -1, "composingExtent" to -1), s)
    }

    @Test
    fun ir8_replies() {
        val reply = object : Reply<Any?> { override fun reply(value: Any?) { got += value } }
        val r = ImageResizer(arrayListOf<Any?>("x"), 0, reply)
        r.success(null)
        r.error(IOException("boom"))
        assertEquals(listOf(null, "x"), got[0])
        assertEquals(listOf("IOException", "java.io.IOException: boom"), (got[1] as List<*>).take(2))
        val fm = FirebaseMessaging()
        val iid = FirebaseInstanceId().apply { h += l_2(fm) }
        ImageResizer(iid, 0, StoredToken("t1")).onSuccess(TokenResult("t1"))
        assertNull(fm.token)
        ImageResizer(iid, 0, StoredToken("t1")).onSuccess(TokenResult("t2"))
        assertEquals("t2", fm.token)
        val rec = { tag: String -> object : EventReceiver { override fun onEvent(params: Bundle, name: String) { got += "$tag:$name" } } }
        val a = ImageResizer(rec("clx"), 0, rec("other"))
        a.onAnalyticsMessage(1, Bundle().apply { putString("name", "e1"); putBundle("params", Bundle().apply { putString("_o", "clx") }) })
        a.onAnalyticsMessage(2, Bundle().apply { putString("name", "e2") })
        a.onAnalyticsMessage(3, Bundle())
        assertEquals(listOf("clx:e1", "other:e2"), got.drop(2))
        ImageResizer(Handler(Looper.getMainLooper()), 0, null).postResult(PendingResult(7))
        println(shadowOf(Looper.getMainLooper()).isIdle)
    }

    @Test
    fun ir9_instanceTextViewAndChannel() {
        val r = ImageResizer("holder" as Any?)
        r.add("a", 1)
        r.add("b", null)
        assertEquals("String{a=1, b=null}", r.toString())
        val v = View(app)
        assertSame(app.getSystemService(InputMethodManager::class.java), ImageResizer(v).inputMethodManager())
        val m = Messenger()
        val ch = ImageResizer(m).context as channel.Channel
        assertEquals("flutter/textinput", ch.name)
        assertSame(m, ch.messenger)
    }
}
