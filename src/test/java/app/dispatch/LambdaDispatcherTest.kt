/*
 * Tests LambdaDispatcher, built from an integer kind and a payload and invoked once; each kind
 * either returns a value or changes state reachable from the payload. Helpers build focus-search
 * nodes, small zip archives, a class loader that exposes those archives as manifest resources, and
 * little-endian byte blocks for hand-made ZIP64 tails. Some tests change process-wide state: the
 * static children map, an observed static value and Build.VERSION.SDK_INT. Each restores it in a
 * finally block so later tests start from defaults.
 */
package app.dispatch

import android.os.Build
import android.view.View
import android.view.inputmethod.BaseInputConnection
import android.view.inputmethod.InputMethodManager
import androidx.compose.ui.graphics.vector.VectorPainter
import com.google.accompanist.drawablepainter.DrawablePainter
import deferred.LazyValue
import image.picker.ImageResizer
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.util.ReflectionHelpers
import java.io.*
import java.net.URL
import java.net.URLClassLoader
import java.nio.*
import java.security.cert.*
import java.util.Base64
import java.util.Collections
import java.util.zip.*

@RunWith(RobolectricTestRunner::class)
class LambdaDispatcherTest {
    // A fresh folder per test holds every archive written by zip, le-based tails and the big.jar
    // variant. It is removed afterwards.
    @get:Rule val tmp = TemporaryFolder()

    // A new dispatcher is made per call, so nothing carries between invocations except state
    // inside the payload.
    private fun run(kind: Int, payload: Any) = LambdaDispatcher(kind, payload).invoke()

    @Test
    fun ld1_valuesFromPayload() {
        // Kinds 0 and 23 return the exact object given, and kinds 6, 8, 9 and 25 return values
        // produced from their payloads.
        RequestQueue().let { assertSame(it, run(0, g9.A_2(it))) }
        assertEquals("made", run(6, B6.f_2 { "made" }))
        assertEquals(5, run(8, G0.d_2(5)))
        assertEquals(listOf(1), run(9, G0.g_2 { listOf(1) }))
        W0.f_2().let { assertSame(it, run(23, it)) }
        assertEquals("v", run(25, Q.e0_2("v")))
    }

    @Test
    fun ld2_counterCallbacksAndStateUpdates() {
        val vec = VectorPainter()
        // Two runs with P unchanged leave the counter at 1. Setting P and running again raises it
        // to 2.
        run(1, vec); run(1, vec)
        val once = vec.M.f()
        vec.P = 1; run(1, vec)
        assertEquals(listOf(1, 2), listOf(once, vec.M.f()))
        val calls = ArrayList<String>()
        // Kinds 3 and 4 both return true, even when kind 4 gets a null callback. The callbacks run
        // in call order.
        val results = listOf(run(3, E.j_2 { calls.add("Y") }), run(4, E.E_2 { calls.add("m0") }), run(4, E.E_2(null)))
        assertEquals(listOf(true, true, true, "Y", "m0"), results + calls)
        val node = N0.E_2().apply { b0.s_2 = N0.E_2.Pass() }
        run(15, node)
        val target = N0.M_2.Target()
        run(17, N0.M_2("t", target))
        assertEquals(listOf(true, true, "t"), listOf(node.b0.r.a0, node.b0.s_2!!.X, target.value))
        val inner = N0.d0_2()
        // One invalidation reaches the inner node. The run without an inner node must complete
        // without failing.
        run(18, N0.d0_2(inner)); run(18, N0.d0_2())
        val job = t0.p_2()
        run(20, O0.Z_2(job))
        val shunt = O0.a0_2("x")
        run(21, shunt)
        val cell = F.o_2.Cell("old")
        run(24, F.o_2(cell))
        // Kind 18 invalidated the inner node once, kind 20 cancelled the job, kind 21 nulled
        // shunt.b, and kind 24 replaced the cell value with F.l_2.a.
        assertEquals(listOf(1, true, null, F.l_2.a), listOf(inner.invalidations, job.cancelled, shunt.b, cell.value))
    }

    @Test
    fun ld3_chainAsX509List() {
        val factory = CertificateFactory.getInstance("X.509")
        // Each constant is Base64-decoded and parsed as an X.509 certificate, leaf first.
        val chain = listOf(LEAF, ROOT).map { factory.generateCertificate(ByteArrayInputStream(Base64.getDecoder().decode(it))) }
        val list = run(2, D9.n_2 { chain }) as List<*>
        // The subjects read back in order, and the leaf's issuer matches the second certificate's
        // subject.
        assertEquals(listOf("CN=l", "CN=r", "CN=r"), list.map { (it as X509Certificate).subjectX500Principal.name } +
            (list[0] as X509Certificate).issuerX500Principal.name)
        // A null supplier makes kind 2 throw NullPointerException.
        assertThrows<NullPointerException> { run(2, D9.n_2(null)) }
    }

    // A non-focusable target is not focused; ld4 expects its entered field to be 7 instead.
    private fun target(canFocus: Boolean) = t0.u_2().apply { G_3 = 1024; properties.a = canFocus }
    // reduceRight links each delegate's J to the next one and returns the first as S. For example,
    // delegating(a, b) sets a.J = b and S = a. A single delegate is returned unchanged, with J
    // untouched.
    private fun delegating(vararg delegates: o0.p_2) = N0.n_2().apply {
        G_3 = 1024; Q_3 = true
        delegates.reduceRight { d, next -> d.J = next; d }.let { S = it }
    }

    @Test
    fun ld4_focusSearchNodeDelegatesThenChildren() {
        fun focus(node: o0.p_2) = run(5, E.P_2(node))
        val self = target(true)
        val only = target(false)
        val first = target(true)
        // Three cases: the node itself is focusable; the chain reaches a non-focusable target
        // after a plain node; and the chain starts with a focusable target.
        assertEquals(listOf(true, true, true), listOf(focus(self), focus(delegating(o0.p_2(), only)),
            focus(delegating(first, o0.p_2().apply { G_3 = 1024 }))))
        assertEquals(listOf(true, 7, true), listOf(self.focused, only.entered, first.focused))
        val child = o0.p_2()
        val grandchild = target(true).apply { H = 1024 }
        val root = delegating(o0.p_2())
        // The children map is static and shared, so the finally block clears it even when an
        // assertion fails.
        N0.f_2.children[root] = listOf(child)
        N0.f_2.children[child] = listOf(grandchild)
        try {
            assertEquals(true, focus(root))
            assertTrue(grandchild.focused)
            // Clearing H on the only matching descendant makes the search from root fail and
            // return false.
            grandchild.H = 0
            assertEquals(false, focus(root))
            val viaDelegate = target(true)
            // Setting H on the child and giving it a delegate chain ending in a focusable target
            // makes the search succeed through that delegate.
            child.H = 1024; child.J = delegating(o0.p_2(), viaDelegate)
            assertEquals(true, focus(root))
            assertTrue(viaDelegate.focused)
        } finally {
            N0.f_2.children.clear()
        }
        // A node with no entry in the children map fails with the unattached-node message.
        val unattached = assertThrows<IllegalStateException> { focus(o0.p_2()) }
        assertEquals("visitChildren called on an unattached node", unattached.message)
    }

    @Test
    fun ld5_embeddedViewCombinerPainterIterator() {
        val view = i1.b_2()
        val node = G.B0_2()
        // Kind 7 reads this static value, so it is reset in finally to keep other tests
        // unaffected.
        O0.q0_2.f.value = view
        try { run(7, node) } finally { O0.q0_2.f.value = null }
        assertSame(view, ((node.f0.a as ValueWrapper).value as io.flutter.plugin.platform.c_2).F)
        val combiner = l0.j_2 { a, _ -> a }
        val combined = run(12, combiner) as L.V_2
        assertEquals(listOf(combiner, K8.w_2.E), listOf(combined.a, combined.b))
        DrawablePainter(null).let { assertSame(it, (run(19, it) as N4.a_2).target) }
        G.a0_2().let { assertSame(it, (run(26, it) as Q.G0_2).a) }
        // The packed long holds 3 in the high 32 bits and 4 in the low 32 bits: 3 shl 32 or 4 =
        // 0x300000004.
        assertEquals(0x300000004L, (run(27, i1.i_2(3, 4)) as i1.h_2).packed)
        assertEquals(listOf("a", "b"), (run(11, arrayOf("a", "b")) as Iterator<*>).asSequence().toList())
    }

    @Test
    fun ld6_openHelperNameOrNoBackupPath() {
        val context = RuntimeEnvironment.getApplication()
        // Kind 10 builds the helper from a name, version 1, the encrypt flag, a false flag and the
        // WAL flag.
        fun open(name: String, encrypt: Boolean, wal: Boolean) = run(10, K3.f_2(context, name, 1, encrypt, false, wal)) as K3.e_2
        val plain = open("plain.db", false, true)
        assertEquals("plain.db", plain.databaseName)
        assertTrue(plain.writableDatabase.isWriteAheadLoggingEnabled)
        val hidden = open("hidden.db", true, false)
        val db = hidden.writableDatabase
        // With encrypt set, the file lives under noBackupFilesDir, WAL stays off as requested, and
        // the opened database is cached in holder.
        assertEquals(listOf(File(context.noBackupFilesDir, "hidden.db").absolutePath, false, db), listOf(db.path, db.isWriteAheadLoggingEnabled, hidden.holder.value))
        plain.close(); hidden.close()
        // SDK_INT is a static field; at level 22 the helper keeps the bare name even with encrypt
        // set. The finally block restores the level.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 22)
        try {
            assertEquals("old.db", open("old.db", true, true).databaseName)
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 35)
        }
    }

    @Test
    fun ld7_subcomposeDiffAndPassBookkeeping() {
        val layout = N0.E_2().apply { children.add(N0.E_2()) }
        val slot = L0.w_2()
        run(13, L0.e0_2(L0.e0_2.Slots(layout, 0, mutableMapOf<Any?, Any?>("k" to slot))))
        // Kind 13 marks the slot and requests exactly one remeasure of the layout.
        assertTrue(slot.d); assertEquals(1, layout.remeasureRequests)
        val consumer = N0.c_2().apply { Q_3 = true }
        val diff = M0.d_2().apply {
            f = true
            d.c(N0.E_2().apply { a0.f = consumer }); e.c(M0.h_2("a"))
            b.c(consumer); c.c(M0.h_2("b"))
            b.c(N0.c_2()); c.c(M0.h_2("c"))
        }
        run(14, diff)
        // After kind 14 the consumer is updated once, f is cleared and the four queues' G values
        // sum to 0.
        assertEquals(listOf(1, false, 0), listOf(consumer.updates, diff.f, diff.b.G + diff.c.G + diff.d.G + diff.e.G))
        val moved = N0.E_2().apply { placeOrder = 7; b0.r.L = 5; b0.r.O = 2; b0.r.Y.d = true; b0.r.Y.e = true }
        val detached = N0.E_2().apply { b0.r.L = 3 }
        val queue = N0.K_2.Queue().apply { nodes.c(moved); nodes.c(detached) }
        val pass = N0.K_2.Pass(4, queue)
        val root = N0.E_2().also { run(16, N0.K_2(pass, it)) }
        val r = moved.b0.r
        // Traced: L's 5 moves into K, L becomes Int.MAX_VALUE, O goes from 2 to 3, Y.e is cleared
        // and pass.k drops from 4 to 0.
        assertEquals(listOf(0, 5, Int.MAX_VALUE, 3, false), listOf(pass.k, r.K, r.L, r.O, r.Y.e))
        assertEquals(listOf(1, 2, 2, 1), listOf(root.owner.passes, queue.remeasured, queue.relaidOut, detached.b0.r.placedCalls))
    }

    // Each entry's content is its own name, so archive sizes are predictable for the byte surgery
    // below.
    private fun zip(name: String, vararg entries: String): File = tmp.newFile(name).also { f ->
        ZipOutputStream(f.outputStream()).use { z -> entries.forEach { z.putNextEntry(ZipEntry(it)); z.write(it.toByteArray()) } }
    }

    // The loader has a null parent and returns one jar URL per archive for any nonempty resource
    // name, and nothing for "".
    private fun manifests(vararg jars: File) = P9.e_2(object : ClassLoader(null) {
        override fun findResources(name: String) =
            Collections.enumeration(if (name == "") emptyList() else jars.map { URL("jar:" + it.toURI() + "!/" + name) })
    }, O9.LocalFiles())

    // Longs take 8 bytes, Shorts 2 and every other number 4. size must equal the total, otherwise
    // the buffer overflows. For example, le(20, x, 0, end.toLong(), 1) = 4 + 4 + 8 + 4.
    private fun le(size: Int, vararg values: Number) = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN).apply {
        values.forEach { if (it is Long) putLong(it) else if (it is Short) putShort(it) else putInt(it.toInt()) }
    }.array()

    @Test
    fun ld8_classpathRootsDirectoriesThenJars() {
        val dir = tmp.newFolder("classes").apply { File(this, "META-INF").mkdir(); File(this, "META-INF/MANIFEST.MF").createNewFile() }
        val jar = zip("lib.jar", "META-INF/MANIFEST.MF", "a.txt", "A.class")
        val roots = run(22, P9.e_2(URLClassLoader(arrayOf(dir.toURI().toURL(), jar.toURI().toURL()), null), O9.LocalFiles())) as List<*>
        val (dirRoot, jarRoot) = roots.map { it as J8.k<*, *> }
        // The directory root comes before the jar root. The jar root keeps its archive path and
        // the shared P9.e_2.e value.
        assertEquals(listOf(2, dir, jar, P9.e_2.e), listOf(roots.size, dirRoot.b, (jarRoot.a as O9.N_2).zipPath, jarRoot.b))
        val names = listOf(File("/META-INF/MANIFEST.MF"), File("/a.txt"))
        // Entries are keyed as absolute Files, and "A.class" is not among them.
        assertEquals(names, (jarRoot.a as O9.N_2).entries.keys.toList())
        val classic = jar.readBytes()
        // With no archive comment, the standard end record is the last 22 bytes.
        val end = classic.size - 22
        val eocd = ByteBuffer.wrap(classic).order(ByteOrder.LITTLE_ENDIAN)
        // In that record, offset 10 holds the total entry count, 12 the central-directory size and
        // 16 its offset.
        val count = eocd.getShort(end + 10).toLong()
        // A 56-byte ZIP64 end record: after the 12 bytes of signature and length field, 44 bytes
        // remain. Counts, size and offset are copied from the classic record.
        val zip64 = le(56, 101075792, 44L, 0x2d002d, 0, 0, count, count, eocd.getInt(end + 12).toLong(), eocd.getInt(end + 16).toLong())
        val big = tmp.newFile("big.jar").apply {
            // The end record is replaced by the ZIP64 record at offset end, a locator pointing to
            // it, and a classic record with counts, size and offset all set to ones. The reader
            // can only find the entries by following the locator.
            writeBytes(classic.copyOf(end) + zip64 + le(20, 117853008, 0, end.toLong(), 1) + le(22, 101010256, 0, -1, -1, -1, 0.toShort()))
        }
        val entries = ((run(22, manifests(big)) as List<*>).single() as J8.k<*, *>).a as O9.N_2
        assertEquals(names, entries.entries.keys.toList())
    }

    @Test
    fun ld8_brokenArchivesFail() {
        val bytes = zip("ok.jar", "x").readBytes()
        fun failing(name: String, content: ByteArray) =
            assertThrows<IOException> { run(22, manifests(tmp.newFile(name).apply { writeBytes(content) })) }.message
        // Ten bytes are fewer than the 22-byte end record, so the size check fails first.
        assertEquals("not a zip: size=10", failing("short.jar", ByteArray(10)))
        assertEquals("not a zip: end of central directory signature not found", failing("none.jar", ByteArray(100)))
        // size - 18 is the disk-number field, 4 bytes into the 22-byte end record; a nonzero value
        // is rejected as spanned.
        val spanned = bytes.copyOf().also { it[bytes.size - 18] = 1 }
        assertEquals("unsupported zip: spanned", failing("spanned.jar", spanned))
        // The locator points at offset 0, where the first local entry header sits, so the reader
        // reports that header's signature.
        val badLocator = bytes.copyOf(bytes.size - 22) + le(20, 117853008, 0, 0L, 1) + bytes.copyOfRange(bytes.size - 22, bytes.size)
        assertEquals("bad zip: expected 0x6064b50 but was 0x4034b50", failing("bad64.jar", badLocator))
    }

    @Test
    fun ld9_inputMethodManagerOrInputConnection() {
        val view = View(RuntimeEnvironment.getApplication())
        // The test expects exifDataCopier to yield the view context's InputMethodManager.
        val manager = (ImageResizer(view).exifDataCopier as LazyValue<*>).value
        assertSame(view.context.getSystemService(InputMethodManager::class.java), manager)
        assertTrue(run(29, S.z_2(view)) is BaseInputConnection)
        // The same payload gives a BaseInputConnection for kind 29, but kind 28 fails with
        // ClassCastException.
        assertThrows<ClassCastException> { run(28, S.z_2(view)) }
    }

    // Lets tests name the expected type as a type argument; this delegates to JUnit's class-based
    // assertThrows.
    private inline fun <reified T : Throwable> assertThrows(crossinline block: () -> Unit) = assertThrows(T::class.java) { block() }

    // Base64 DER certificates forming a two-element chain for ld3, which asserts their subject and
    // issuer names.
    companion object {
        const val LEAF = "MIHAMHQCAQIwBQYDK2VwMAwxCjAIBgNVBAMMAXIwIBcNMjYxMjEzMDEyNjIyWhgPMjA1MTA4MDQwMTI2MjJaMAwxCjAIBgNVBAMMAWwwKjAFBgMrZXADIQDZ7uSkJV8lLKiYk0dTEYdVimMmypbCtLegHL1kCeAvBTAFBgMrZXADQQDhV5BLB0hvwZIg/SKynIpllZy3OE4rrCu4cUrebs2Ya1tf7TOuRhtPCThnSEkqKyE6Sjn7ygYe6WWBo+YFd4IG"
        const val ROOT = "MIHUMIGHAhQV9y+79te4nsIvCBYMs6fJ+hrguTAFBgMrZXAwDDEKMAgGA1UEAwwBcjAgFw0yNjEyMTMwMTI2MjJaGA8yMDUxMDgwNDAxMjYyMlowDDEKMAgGA1UEAwwBcjAqMAUGAytlcAMhAMaXjz7OG3xUuVRcz1Lnlgoslzjc7rRlLmwHiNlsYsV5MAUGAytlcANBALTFc9Q5HGnfTswX2VDWqu73izgdsyGnlzImcpesJbMo9U2inv8rvBEtBHhUU4tsc4Y2ovAQrrXPIiXP/X8q6wY="
    }
}
