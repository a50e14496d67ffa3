/*
 * ImageResizer is built through many constructors, each of which gives it a separate role, and
 * each test drives one group of roles. These cover scaling photos into the cache directory with
 * EXIF copied, logging an EXIF write failure, sampled decoding, and choosing PNG or JPEG by alpha.
 * They also cover counting lost Sentry events into a client report, filtering diagnostic logs by
 * level, word boundaries, one token per work id, and a registry that requires equality both ways.
 * The rest cover dispatching position callbacks over a node tree, building editing state, and
 * several reply and message adapters. The shared got list collects what the callbacks see; since
 * JUnit creates a new instance per test, it starts empty in each.
 */
package image.picker

import analytics.EventReceiver
import android.graphics.*
import android.graphics.Bitmap.Config.*
import android.media.ExifInterface
import android.os.*
import android.widget.EditText
import channel.*
import com.google.android.gms.internal.measurement.o_2
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.*
import com.google.firebase.messaging.l_2
import crypto.*
import emoji.*
import io.sentry.*
import io.sentry.SentryItemType.*
import io.sentry.SentryLevel.*
import io.sentry.clientreport.DiscardReason.*
import io.sentry.internal.debugmeta.c_2
import model.WorkId
import node.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import provider.ValueProvider
import token.*
import ui.ModifierNode
import wrapping.PrimitiveAdapter
import java.io.*

@RunWith(RobolectricTestRunner::class)
class ImageResizerTest {
    val app = RuntimeEnvironment.getApplication()
    val got = ArrayList<Any?>()

    // Decodes the file and returns its size as width x height.
    fun size(p: String) = BitmapFactory.decodeFile(p).let { "${it.width}x${it.height}" }

    // Equal to another P with the same n, or to anything at all when all is true, so equality can
    // hold in one direction only. The constant hash makes hashed lookups fall back to equals.
    class P(val n: Int, val all: Boolean = false) : PrimitiveFactory<String, Any>(String::class.java, Any::class.java), PrimitiveAdapter<String, Any> {
        override fun inputClass() = String::class.java
        override fun equals(other: Any?) = all || other is P && other.n == n
        override fun hashCode() = 0
    }

    // Records its name and coordinator in got when it is positioned. Its kinds mask matches that
    // of the Delegator in ir7.
    inner class Pos(val n: String) : ModifierNode(), PositionAwareNode {
        init { kinds = 0x100; aggregateKinds = 0x100; coordinator = "c" }
        override fun onPositioned(c: Any) { got += "$n@$c" }
    }

    // Builds an attached node with the given state, a head modifier node and a pending position
    // dispatch.
    fun node(s: Int, h: ModifierNode) = Node().apply { flags.state = s; attached = true; chain.head = h; positionDispatchNeeded = true }

    @Test fun ir1_scaleIntoCache() {
        val r = ImageResizer(app, 0, null)
        val src = File(app.filesDir, "a.jpg").apply { outputStream().use { Bitmap.createBitmap(4000, 3000, RGB_565).compress(Bitmap.CompressFormat.JPEG, 90, it) } }.path
        ExifInterface(src).apply { setAttribute("Make", "Acme"); saveAttributes() }
        // With only a width limit, 4000x3000 scales by 1000/4000 to 1000x750. It is saved in the
        // cache directory as scaled_ plus the source name, with the Make tag copied.
        val out = r.resizeImageIfNeeded(src, 1000.0, null, 80)
        assertEquals(File(app.cacheDir, "scaled_a.jpg").path, out)
        assertEquals("1000x750", size(out))
        assertEquals("Acme", ExifInterface(out).getAttribute("Make"))
        // With both limits the height decides: scaling 3000 down to 500 takes 4000 to 666.7, which
        // rounds to 667.
        assertEquals("667x500", size(r.resizeImageIfNeeded(src, 1000.0, 500.0, 80)))
        // With no limits and full quality, the source path is returned unchanged.
        assertEquals(src, r.resizeImageIfNeeded(src, null, null, 100))
        org.robolectric.shadows.ShadowBitmapFactory.setAllowInvalidImageData(false)
        val bad = File(app.filesDir, "c.jpg").apply { writeText("x") }.path
        // A file that does not decode is returned as given.
        assertEquals(bad, r.resizeImageIfNeeded(bad, 10.0, 10.0, 50))
    }

    @Implements(ExifInterface::class)
    class FailingSave {
        /**
         * Makes every EXIF write fail with this message.
         */
        @Implementation fun saveAttributes(): Unit = throw IOException("no room")
    }

    @Test @Config(shadows = [FailingSave::class])
    fun ir1_exifFailureOnlyLogged() {
        val src = File(app.filesDir, "d.jpg").apply { outputStream().use { Bitmap.createBitmap(400, 300, RGB_565).compress(Bitmap.CompressFormat.JPEG, 90, it) } }.path
        assertEquals("100x75", size(ImageResizer(app, 0, null).resizeImageIfNeeded(src, 100.0, null, 80)))
        // The scaled image is still written, and the failure appears in the ImageResizer log.
        assertTrue(org.robolectric.shadows.ShadowLog.getLogsForTag("ImageResizer").any { "no room" in it.msg })
    }

    @Implements(BitmapFactory::class)
    class SampleSizes {
        companion object {
            val seen = ArrayList<Int>()
            /**
             * Records the sample size of real decodes only, skipping the bounds pass. It then
             * calls Robolectric's decodeFile through reflection, so decoding still works.
             */
            @JvmStatic @Implementation fun decodeFile(p: String, o: BitmapFactory.Options?): Bitmap? {
                if (o?.inJustDecodeBounds == false) seen += o.inSampleSize
                return org.robolectric.shadows.ShadowBitmapFactory::class.java.getDeclaredMethod("decodeFile", String::class.java, BitmapFactory.Options::class.java)
                    .apply { isAccessible = true }.invoke(null, p, o) as Bitmap?
            }
        }
    }

    @Test @Config(shadows = [SampleSizes::class])
    fun ir1_largePhotoDecodedSampled() {
        val src = File(app.filesDir, "e.jpg").apply { outputStream().use { Bitmap.createBitmap(4000, 3000, RGB_565).compress(Bitmap.CompressFormat.JPEG, 90, it) } }.path
        assertEquals("1000x750", size(ImageResizer(app, 0, null).resizeImageIfNeeded(src, 1000.0, null, 80)))
        // Scaling 4000 down to 1000 decodes with a sample size of 4.
        assertEquals(listOf(4), SampleSizes.seen)
    }

    @Test @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun ir1_pngOnlyWithAlpha() {
        val r = ImageResizer(app, 0, null)
        val f = { c: Bitmap.Config -> r.saveScaledBitmap(Bitmap.createBitmap(40, 30, c), 20.0, 15.0, 50, "b").readBytes()[0] }
        // -119 is 0x89, the first byte of the PNG signature, and -1 is 0xFF, which starts a JPEG.
        // So only the alpha config is saved as PNG.
        assertEquals(listOf<Byte>(-119, -1), listOf(f(ARGB_8888), f(RGB_565)))
    }

    @Test fun ir2_clientReportCounts() {
        val o = SentryOptions()
        val r = ImageResizer(o)
        val h = SentryEnvelopeHeader(null, null, null)
        fun item(t: SentryItemType, s: String) = SentryEnvelopeItem(SentryEnvelopeItemHeader(t, 0), s.toByteArray())
        fun items(e: c_2) = e.F as List<SentryEnvelopeItem>
        fun counts(e: c_2) = items(e).last().getClientReport(o.serializer)!!.discardedEvents.associate { "${it.reason}/${it.category}" to it.quantity }
        val env = c_2(h, listOf(item(Event, "{}")))
        // Records one network error in the error category.
        r.recordLostEvent(NETWORK_ERROR, DataCategory.Error)
        // A transaction with three spans plus an attachment is lost to sampling. The span count is
        // 3 + 1 = 4, with 1 transaction and 1 attachment.
        r.recordLostEnvelope(SAMPLE_RATE, c_2(h, listOf(item(Transaction, """{"spans":[{},{},{}]}"""), item(Attachment, "x"))))
        val out = r.attachReportToEnvelope(env)
        // The envelope gets a new item list with the report appended, under the same header.
        assertSame(h, out.E)
        val want = mapOf("network_error/error" to 1L, "sample_rate/span" to 4L, "sample_rate/transaction" to 1L, "sample_rate/attachment" to 1L)
        assertEquals(want, counts(out))
        // With nothing recorded since the last report, the envelope is returned as it is.
        assertSame(env, r.attachReportToEnvelope(env))
        // Item 1 is the report attached above. Recording it as lost puts its counts back, so the
        // next report carries the same totals.
        r.recordLostEnvelopeItem(QUEUE_OVERFLOW, items(out)[1])
        assertEquals(want, counts(r.attachReportToEnvelope(env)))
        val cats = listOf(*SentryItemType.values(), null).joinToString(" ") { ImageResizer.categoryForItemType(it).category }
        // Each item type maps to a category; the last type and null both give default.
        assertEquals("error session transaction user_report profile metric_bucket attachment monitor replay default default", cats)
    }

    @Test fun ir3_debugAtOrAboveLevel() {
        val o = SentryOptions().apply { diagnosticLevel = WARNING }
        val l = ImageResizer(o, object : ILogger {
            override fun log(l: SentryLevel, m: String, vararg a: Any?) { got += m + a[0] }
            override fun log(l: SentryLevel, m: String, t: Throwable?) { got += m + t }
            override fun log(l: SentryLevel, t: Throwable?, m: String, vararg a: Any?) { got += m + t }
            override fun isEnabled(l: SentryLevel?) = true
        })
        // Dropped because debug is off.
        l.log(ERROR, "a")
        o.isDebug = true
        // Dropped because INFO is below the WARNING level.
        l.log(INFO, "b")
        l.log(WARNING, "c", 1)
        val x = IOException()
        l.log(ERROR, "d", x)
        l.log(FATAL, x, "e")
        // Each delivered line is the message joined with either its first argument or the
        // throwable.
        assertEquals(listOf("c1", "d$x", "e$x"), got)
        // A null level reports as not enabled.
        assertFalse(l.isEnabled(null))
    }

    @Test fun ir4_wordBoundaries() {
        val t = "hello big world"
        // In this text, words start at 0, 6 and 10 and end at 5, 9 and 15.
        val w = ImageResizer(t, 0, segment.WordIterator(t))
        // The forward searches look strictly after the offset and the backward searches strictly
        // before it. Each gives -1 when there is no such boundary.
        assertEquals(listOf(6, 10, -1), listOf(0, 6, 10).map { w.nextWordStart(it) })
        assertEquals(listOf(5, 9, 15, -1), listOf(0, 5, 10, 15).map { w.nextWordEnd(it) })
        assertEquals(listOf(10, 6, 0, -1), listOf(15, 10, 6, 0).map { w.previousWordStart(it) })
        assertEquals(listOf(9, 5, -1), listOf(15, 9, 5).map { w.previousWordEnd(it) })
    }

    @Test fun ir5_oneTokenPerId() {
        val r = ImageResizer(11)
        val a = WorkId("s")
        val c = WorkId("t")
        val ta = r.tokenFor(a)
        val tb = r.tokenFor(WorkId("s", 1))
        r.tokenFor(c)
        // The same id gives back the same token. WorkId("s", 1) is a different id and gets its own
        // token.
        assertSame(ta, r.tokenFor(a))
        // removeAll returns the tokens of both ids built on s, in the order they were created.
        assertEquals(listOf(ta, tb), r.removeAll("s"))
        // Once an id is removed, a second remove gives null.
        assertEquals(listOf(false, null, true, c, false), listOf(r.contains(a), r.remove(a), r.contains(c), r.remove(c)!!.id, r.contains(c)))
    }

    @Test fun ir6_equalBothWays() {
        val cat = PrimitiveCatalog()
        val r = ImageResizer(cat)
        // Registering an equal P(1) twice is accepted.
        repeat(2) { r.registerFactory(P(1)); r.registerWrapper(P(1)) }
        val g = java.security.GeneralSecurityException::class.java
        // P(2, true) equals P(1), but P(1) does not equal it. That one-way match is refused with a
        // GeneralSecurityException.
        assertThrows(g) { r.registerFactory(P(2, true)) }
        // P(2) is equal in neither direction, and it is refused as well.
        assertThrows(g) { r.registerWrapper(P(2)) }
        assertThrows(NullPointerException::class.java) { r.registerWrapper(null) }
        // Each registry map holds one entry, and the catalog is left empty.
        assertEquals(listOf(1, 1, 0, 0), listOf(r.context, r.exifDataCopier, cat.factories, cat.wrappers).map { (it as Map<*, *>).size })
    }

    @Test fun ir7_positionedAndEditingState() {
        val root = node(5, Delegator().apply { kinds = 0x100; aggregateKinds = 0x100; delegate = Pos("p1").apply { child = Pos("p2") } })
        val idle = node(0, Pos("skip"))
        root.childList.add(node(5, Pos("p3")))
        root.childList.add(idle)
        ImageResizer.dispatchPositioned(root)
        // The delegate chain is visited from the inner p2 out to p1, then the child node p3. The
        // node in state 0 is skipped.
        assertEquals(listOf("p2@c", "p1@c", "p3@c"), got)
        // Dispatch clears the flag on the skipped node as well.
        assertFalse(root.positionDispatchNeeded || idle.positionDispatchNeeded)
        val s = ImageResizer.buildEditingState("ab", 1, 2, 0, -1)
        // The five keys hold the arguments in the order given.
        assertEquals(listOf("ab", 1, 2, 0, -1), listOf("text", "selectionBase", "selectionExtent", "composingBase", "composingExtent").map { s[it] })
    }

    @Test fun ir8_replies() {
        val r = ImageResizer(arrayListOf<Any?>("x"), 0, object : Reply<Any?> { override fun reply(v: Any?) { got += v } })
        r.success(null)
        r.error(IOException("boom"))
        // success replies with the value followed by the contents of the list.
        assertEquals(listOf(null, "x"), got[0])
        // error replies with a list that starts with the exception's simple class name.
        assertEquals("IOException", (got[1] as List<*>)[0])
        val fm = FirebaseMessaging()
        val iid = FirebaseInstanceId().apply { h += l_2(fm) }
        for (t in listOf("t1", "t2")) ImageResizer(iid, 0, StoredToken("t1")).onSuccess(TokenResult(t))
        // After both results, the messaging instance holds t2.
        assertEquals("t2", fm.token)
        val rec = { t: String -> object : EventReceiver { override fun onEvent(p: Bundle, n: String) { got += "$t:$n" } } }
        val a = ImageResizer(rec("clx"), 0, rec("other"))
        a.onAnalyticsMessage(1, Bundle().apply { putString("name", "e1"); putBundle("params", Bundle().apply { putString("_o", "clx") }) })
        a.onAnalyticsMessage(2, Bundle().apply { putString("name", "e2") })
        a.onAnalyticsMessage(3, Bundle())
        // An event whose params carry _o = clx goes to the first receiver, and one without it goes
        // to the second. A bundle with no name sends nothing.
        assertEquals(listOf("clx:e1", "other:e2"), got.drop(2))
        val p = media.PendingResult(7)
        val hd = object : Handler(Looper.getMainLooper()) { override fun sendMessageAtTime(msg: Message, at: Long) = got.add(msg.callback) }
        ImageResizer(hd, 0, null).postResult(p)
        // The result reaches the handler inside the callback of the posted message.
        assertSame(p, (got.last() as task.PostedTask).result)
        fun <T> vp(v: T) = object : ValueProvider<T> { override fun get() = v }
        val cf = backend.ContextFactory()
        val reg = ImageResizer(vp(app), 0, vp(cf)).get()
        // get builds the object from the two provided values.
        assertEquals(listOf(app, cf), listOf(reg.context, reg.contextFactory))
        val y = y_2()
        val v = o_2()
        val c = ImageResizer(y, 0, "k").m(v)
        // m stores v under the key k and marks that key true, leaving y's own values empty.
        assertTrue(c.values["k"] === v && c.I["k"] == true && y.values.isEmpty())
    }

    @Test fun ir9_constructors() {
        val r = ImageResizer("" as Any?)
        r.add("a", 1)
        r.add("b", null)
        // The output is the simple class name of the first argument, followed by the added pairs
        // in braces.
        assertEquals("String{a=1, b=null}", "$r")
        val e = EditText(app)
        val w = ImageResizer(e).exifDataCopier as EmojiInputWatcher
        e.setText("hi")
        // The text change reaches the watcher.
        assertTrue(w.changes > 0)
        assertSame(app.getSystemService("input_method"), ImageResizer(e as android.view.View).inputMethodManager())
        // The messenger constructor creates a channel named flutter/textinput.
        assertEquals("flutter/textinput", (ImageResizer(engine.Messenger()).context as Channel).name)
    }
}
