/*
 * Runs one of many unrelated zero-argument actions behind a single Function0 object. The integer
 * kind picks a branch of invoke, and payload is cast to the type that branch expects. Each call
 * works only on its payload, so one instance can be invoked again and the result follows the
 * payload's current state. The longer branches search a node tree for a focus target, choose where
 * a SQLite helper keeps its file, list classpath directories and jar contents by reading zip
 * central directories, and run several passes that save, reset and compare per-node fields.
 */
package app.dispatch

import android.content.Context
import android.database.sqlite.SQLiteOpenHelper
import android.os.Build
import android.view.View
import android.view.inputmethod.BaseInputConnection
import android.view.inputmethod.InputMethodManager
import androidx.compose.ui.graphics.vector.VectorPainter
import com.google.accompanist.drawablepainter.DrawablePainter
import java.io.File
import java.io.IOException
import java.net.URI
import java.security.cert.Certificate
import java.security.cert.X509Certificate
import java.util.Collections
import kotlin.jvm.internal.Lambda

/**
 * Lambda(0) gives arity zero, matching Function0. kind is never checked against payload, so a
 * payload of the wrong type for its kind fails with ClassCastException inside invoke, and any kind
 * outside 0 to 28 falls through to the final BaseInputConnection branch.
 */
class LambdaDispatcher(@JvmField val kind: Int, @JvmField val payload: Any) : Lambda<Any?>(0), Function0<Any?> {
    override fun invoke(): Any? {
        when (kind) {
            0 -> {
                // Nothing is cached, so each call builds a new result from the payload's
                // coroutineContext.
                return RequestQueue.fromContext((payload as g9.A_2).coroutineContext)
            }

            1 -> {
                val vec = payload as VectorPainter

                // The value read through f() advances by one only while it equals P. Once the two
                // differ, later calls change nothing.
                if (vec.P == vec.M.f()) {
                    vec.M.g(vec.M.f() + 1)
                }

                return Unit
            }

            2 -> {
                // The !! throws NullPointerException when e is null, before any certificate is
                // read.
                val certChain = (payload as D9.n_2).e!!

                val certificates = certChain.a() as Iterable<Certificate>
                // c only sizes the list up front; the loop below adds the entries either way.
                val c = K8.o_2.a0(certificates, 10)
                val arrayList = ArrayList<X509Certificate>(c)
                for (certificate in certificates) {
                    // Every element must be an X509Certificate. Any other Certificate type throws
                    // ClassCastException and no partial list is returned.
                    val cert = certificate as X509Certificate
                    arrayList.add(cert)
                }
                return arrayList
            }

            3 -> {
                (payload as E.j_2).Y.invoke()
                // Returns true after invoking Y, whatever Y did.
                return true
            }

            4 -> {
                val holder = payload as E.E_2

                val m0 = holder.m0
                if (m0 != null) {
                    // A null m0 is skipped, but the branch still returns true, so callers cannot
                    // tell whether anything ran.
                    m0.invoke()
                }

                return true
            }

            // Looks at the node itself and its delegates first, then at its children, for the first focus target
            5 -> {
                val focusEvent = payload as E.P_2

                // states starts at the payload's node. The loop moves it to a single matching
                // delegate, or takes it from methodInstance when several match. When states turns
                // null the walk switches to the children.
                var states: o0.p_2? = focusEvent.E_3
                var methodInstance: e0.e_2<o0.p_2>? = null
                var result = false
                while (true) {
                    // kTrue is read again on every pass, and the value current when a target is
                    // reached is the one passed to t0.e_2.i.
                    val kTrue = t0.j_2.J

                    if (states == null) {
                        val every = focusEvent.E_3
                        // The child walk requires Q_3 on the starting node. Without it the branch
                        // throws instead of returning false.
                        if (!every.Q_3) {
                            throw IllegalStateException("visitChildren called on an unattached node")
                        } else {
                            val methodArray = arrayOfNulls<o0.p_2>(16)
                            val out = e0.e_2(methodArray)

                            val child = every.J

                            // When the node has no J link, it is handed with out to N0.f_2.b.
                            // Otherwise J is added to out.
                            if (child == null) {
                                N0.f_2.b(out, every)
                            } else {
                                out.c(child)
                            }

                            while (out.n()) {
                                // Each pass reads the entry at G minus 1, so work proceeds from
                                // the end of out.
                                val index = out.G

                                val next = out.p(index - 1)

                                // Bit 1024 of H decides the route. Without it the entry is not
                                // checked itself and goes to N0.f_2.b with out. With it, the J
                                // chain is followed to the first node whose G_3 has bit 1024.
                                if ((next.H and 1024) == 0) {
                                    N0.f_2.b(out, next)
                                } else {
                                    var candidate: o0.p_2? = next
                                    var found = false
                                    while (true) {
                                        if (candidate == null) {
                                            found = false
                                            break
                                        }
                                        if ((candidate.G_3 and 1024) != 0) {
                                            found = true
                                            break
                                        }
                                        candidate = candidate.J
                                    }

                                    // When no node in the J chain has bit 1024, this entry adds
                                    // nothing and the loop moves to the next one in out.
                                    if (found) {
                                        var delegating: o0.p_2? = candidate
                                        var localRQ: e0.e_2<o0.p_2>? = null

                                        while (true) {
                                            if (delegating == null) {
                                                break
                                            }

                                            val modifierLocalNode: o0.p_2 = delegating
                                            // The first t0.u_2 reached ends the whole search.
                                            // y0().a picks t0.e_2.A, and otherwise t0.e_2.i with 7
                                            // and kTrue, and that result is returned at once.
                                            if (modifierLocalNode is t0.u_2) {
                                                val ctx = modifierLocalNode.y0()
                                                if (ctx.a) {
                                                    result = t0.e_2.A(modifierLocalNode)
                                                } else {
                                                    result = t0.e_2.i(modifierLocalNode, 7, kTrue)
                                                }

                                                return result
                                            }

                                            // Only N0.n_2 nodes with bit 1024 in G_3 are scanned
                                            // for delegates along their S then J chain.
                                            if ((modifierLocalNode.G_3 and 1024) != 0 && modifierLocalNode is N0.n_2) {
                                                var delegate: o0.p_2? = modifierLocalNode.S
                                                var count = 0

                                                while (delegate != null) {
                                                    if ((delegate.G_3 and 1024) != 0) {
                                                        ++count
                                                        // Example: with one matching delegate, count is 1,
                                                        // delegating becomes that delegate and continue
                                                        // checks it next. With three matches, the first is
                                                        // moved into localRQ once the second turns up, and
                                                        // all three wait there.
                                                        if (count == 1) {
                                                            delegating = delegate
                                                        } else {
                                                            if (localRQ == null) {
                                                                val newArray = arrayOfNulls<o0.p_2>(16)
                                                                localRQ = e0.e_2(newArray)
                                                            }

                                                            val set = localRQ
                                                            val e4 = delegating
                                                            if (e4 != null) {
                                                                set.c(e4)
                                                                delegating = null
                                                            }

                                                            set.c(delegate)
                                                        }
                                                    }

                                                    delegate = delegate.J
                                                }

                                                if (count == 1) {
                                                    continue
                                                }
                                            }

                                            // Reached when there were no matching delegates or
                                            // more than one. The next node comes from
                                            // N0.f_2.f(localRQ), and a null result ends this
                                            // chain.
                                            delegating = N0.f_2.f(localRQ)
                                        }
                                    }
                                }
                            }

                            // Gets here only after out is exhausted with no t0.u_2 found, so
                            // result is still false.
                            return result
                        }
                    } else {
                        // Same check as in the child walk. A t0.u_2 here ends the search with the
                        // result of A or i.
                        if (states is t0.u_2) {
                            val ctx = states.y0()

                            result = if (ctx.a) {
                                t0.e_2.A(states)
                            } else {
                                t0.e_2.i(states, 7, kTrue)
                            }

                            return result
                        }

                        // Same delegate scan as in the child walk, but it uses methodInstance and
                        // rewrites states in place.
                        if ((states.G_3 and 1024) != 0 && states is N0.n_2) {
                            var delegate: o0.p_2? = states.S
                            var count = 0

                            while (delegate != null) {
                                if ((delegate.G_3 and 1024) != 0) {
                                    ++count
                                    if (count == 1) {
                                        // The first match replaces states. If a second match
                                        // appears, it is pushed into methodInstance together with
                                        // that first one, and states is cleared.
                                        states = delegate
                                    } else {
                                        if (methodInstance == null) {
                                            val newArray = arrayOfNulls<o0.p_2>(16)
                                            methodInstance = e0.e_2(newArray)
                                        }

                                        val set = methodInstance
                                        val e4 = states
                                        if (e4 != null) {
                                            set.c(e4)
                                            states = null
                                        }

                                        set.c(delegate)
                                    }
                                }

                                delegate = delegate.J
                            }

                            // A single matching delegate is checked on the next pass without using
                            // methodInstance.
                            if (count == 1) {
                                continue
                            }
                        }

                        // With zero or several matches, the next node comes from methodInstance.
                        // Null here makes the next pass walk the children.
                        states = N0.f_2.f(methodInstance)
                    }
                }
            }

            6 -> {
                val provider = payload as B6.f_2
                return provider.b()
            }

            7 -> {
                val oldNode = payload as G.B0_2
                // The value from N0.f_2.i must be an i1.b_2, or the cast throws
                // ClassCastException.
                val view = N0.f_2.i(oldNode, O0.q0_2.f) as i1.b_2

                val composeView = io.flutter.plugin.platform.c_2(view)
                val accessibilityEmbeddedViewCount = ValueWrapper(composeView)

                // Overwrites whatever oldNode.f0.a held before, each time this kind is invoked.
                oldNode.f0.a = accessibilityEmbeddedViewCount

                return Unit
            }

            8 -> {
                return (payload as G0.d_2).c
            }

            9 -> {
                val node = payload as G0.g_2
                return node.y0()
            }

            10 -> {
                val config = payload as K3.f_2
                val helper: SQLiteOpenHelper

                val path = config.F
                val useNoBackupDir = config.H
                // The plain name in F is used when the device is below API 23 (M), when F is null,
                // or when H is false. Only when all three checks pass is the file placed under
                // noBackupFilesDir.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || path == null || !useNoBackupDir) {
                    // A new HelperHolder(10) is made for each helper, so no callback is shared
                    // between calls.
                    val callback = HelperHolder(10)

                    val version = config.G
                    val legacy = config.I
                    helper = K3.e_2(
                        config.E,
                        config.F,
                        callback,
                        version,
                        legacy
                    )
                } else {
                    val context = config.E
                    val noBackupDir = context.noBackupFilesDir
                    val fileName = config.F
                    // Example: a name of app.db and a noBackupFilesDir of /data/x/no_backup give
                    // /data/x/no_backup/app.db as the absolute path.
                    val noBackupPath = File(noBackupDir, fileName).absolutePath
                    val callback = HelperHolder(10)

                    val version = config.G
                    val legacy = config.I
                    helper = K3.e_2(
                        config.E,
                        noBackupPath,
                        callback,
                        version,
                        legacy
                    )
                }

                val enabled = config.K

                // WAL is set from K on the new helper before it is returned, so every helper this
                // branch builds carries that setting.
                helper.setWriteAheadLoggingEnabled(enabled)

                return helper
            }

            11 -> {
                val array = payload as Array<*>
                // Each call returns a fresh iterator over the same array. The array is not copied,
                // so later writes to it show through.
                return kotlin.jvm.internal.iterator(array)
            }

            12 -> {
                val combiner = payload as l0.j_2
                // Each call builds a new L.V_2 around the same combiner.
                return L.V_2(combiner, K8.w_2.E)
            }

            13 -> {
                val errorState = payload as L0.e0_2
                val state = errorState.a()

                val handledExceptionSize = state.E.p().size

                val handledExceptionStatesSize = state.R

                // When the two sizes are equal nothing is changed. Otherwise every entry of J gets
                // d = true, and the node is passed to N0.E_2.W unless b0.d is already set.
                if (handledExceptionStatesSize != handledExceptionSize) {
                    for (entry in state.J.entries) {
                        val entryState = entry.value as L0.w_2
                        entryState.d = true
                    }

                    val semantics = state.E.b0

                    if (!semantics.d) {
                        N0.E_2.W(state.E, false, 7)
                    }
                }

                return Unit
            }

            14 -> {
                val diff = payload as M0.d_2
                // f is cleared before the lists are read, so a later call sees false even if this
                // pass throws.
                diff.f = false
                // A HashSet keeps duplicates out, so a node that M0.d_2.b adds from both lists
                // still gets A0() only once.
                val nodes = HashSet<N0.c_2>()

                val current = diff.d
                val currentSize = current.G
                val newNodes = diff.e
                // d and e are walked by the same index, so e must hold at least as many entries as
                // d. Entries whose node lacks Q_3 are skipped but still advance the index.
                if (currentSize > 0) {
                    val oldIterator = current.E
                    var i = 0

                    while (true) {
                        val oldNode_ = oldIterator[i] as N0.E_2
                        val newNode = newNodes.E[i] as M0.h_2
                        val oldNode = oldNode_.a0.f as o0.p_2
                        if (oldNode.Q_3) {
                            M0.d_2.b(oldNode, newNode, nodes)
                        }

                        i++
                        if (i >= currentSize) break
                    }
                }

                // Both lists are emptied only after the pass, whether or not any entry was used.
                current.i()
                newNodes.i()

                val old = diff.b
                val look = old.G
                val others = diff.c

                // Same paired walk over b and c. Here each N0.c_2 is checked for Q_3 directly.
                if (look > 0) {
                    val o = old.E
                    var i = 0

                    while (true) {
                        val oldInner_ = o[i] as N0.c_2
                        val newNode_ = others.E[i] as M0.h_2
                        if (oldInner_.Q_3) {
                            M0.d_2.b(oldInner_, newNode_, nodes)
                        }

                        i++
                        if (i >= look) break
                    }
                }

                old.i()
                others.i()

                // A0() runs only after all four lists are empty, so anything it adds to them is
                // left for a later pass.
                for (s in nodes) {
                    s.A0()
                }

                return Unit
            }

            15 -> {
                val node = payload as N0.E_2
                val semantics = node.b0
                semantics.r.a0 = true

                val patch = semantics.s_2
                if (patch != null) {
                    patch.X = true
                }

                return Unit
            }

            16 -> {
                val delegate = payload as N0.K_2

                val traversalIndex = delegate.l0

                // The first pass saves L into K and resets L to Int.MAX_VALUE. Example: a node
                // with L of 5 ends with K of 5 and L of MAX_VALUE, and an O of 2 becomes 3.
                traversalIndex.k = 0
                val nodesPending = traversalIndex.a.y()
                val everyPendingMeasureLayoutSize = nodesPending.G
                if (everyPendingMeasureLayoutSize > 0) {
                    val nodes = nodesPending.E
                    var i = 0

                    while (true) {
                        val node = nodes[i] as N0.E_2
                        val nodeState = node.b0
                        val treeMeasuredState = nodeState.r
                        treeMeasuredState.K = treeMeasuredState.L
                        treeMeasuredState.L = Int.MAX_VALUE
                        treeMeasuredState.X = false
                        if (treeMeasuredState.O == 2) {
                            treeMeasuredState.O = 3
                        }

                        i++
                        if (i >= everyPendingMeasureLayoutSize) break
                    }
                }

                val measureState = delegate.l0
                val childNodes = measureState.a.y()
                val childCount = childNodes.G
                if (childCount > 0) {
                    val nodes = childNodes.E
                    var i = 0

                    // The do-while is safe only because childCount was checked to be above zero.
                    do {
                        (nodes[i] as N0.E_2).b0.r.Y.d = false
                    } while (++i < childCount)
                }

                // Runs between the reset passes and the comparison pass, so the comparison sees
                // whatever b() wrote back.
                delegate.j().r0().b()
                val measurableStack = measureState.a

                val everyMeasurable = measurableStack.y()
                val everyMeasurableSize = everyMeasurable.G

                if (everyMeasurableSize > 0) {
                    val nodes = everyMeasurable.E
                    var i = 0

                    while (true) {
                        val node = nodes[i] as N0.E_2

                        val nodeState_ = node.b0
                        val treeMeasuredState = nodeState_.r

                        // Compares the saved K with the node's current u(). Example: K of 5 and
                        // u() of 5 does nothing, while u() of MAX_VALUE calls N and B and then
                        // n0().
                        if (treeMeasuredState.K != node.u()) {
                            measurableStack.N()
                            measurableStack.B()

                            if (node.u() == Int.MAX_VALUE) {
                                treeMeasuredState.n0()
                            }
                        }

                        i++
                        if (i >= everyMeasurableSize) break
                    }
                }
                // The list is read again through y(), since N and B may have changed the stack.
                // Each node then gets Y.e copied from Y.d, which the second pass had cleared.
                val everyDspMeasurable = measurableStack.y()
                val everyDspMeasurableSize = everyDspMeasurable.G
                if (everyDspMeasurableSize > 0) {
                    val nodes = everyDspMeasurable.E
                    var i = 0
                    do {
                        val node = nodes[i] as N0.E_2
                        val measurementScope = node.b0.r.Y
                        measurementScope.e = measurementScope.d
                    } while (++i < everyDspMeasurableSize)
                }

                return Unit
            }

            17 -> {
                val layoutState = payload as N0.M_2
                val iC = layoutState.a()

                // The object from a() is given t from the same payload, and nothing is returned.
                iC.b(layoutState.t)

                return Unit
            }

            18 -> {
                val coordinator = payload as N0.d0_2
                // When S is null nothing is called.
                coordinator.S?.Q0()
                return Unit
            }

            19 -> {
                val painter = payload as DrawablePainter

                // Each call builds a new N4.a_2 with 0 and the painter.
                return N4.a_2(0, painter)
            }

            20 -> {
                val shunt = payload as O0.Z_2

                // Passes G with null each time the branch is invoked.
                g9.C_2.g(shunt.G, null)
                return Unit
            }

            21 -> {
                val shunt = payload as O0.a0_2
                // Dropping the reference to b is the whole effect. A second call changes nothing.
                shunt.b = null
                return Unit
            }

            // Collects the classpath roots: plain directories first, then the jar files behind each manifest
            22 -> {
                val state = payload as P9.e_2
                val cl = state.b
                val roots = cl.getResources("")

                // Only file: URLs are kept. Any other protocol maps to null, and mapNotNull drops
                // it.
                val resultList = Collections.list(roots).mapNotNull { url ->
                    if (url.protocol != "file") {
                        null
                    } else {
                        val uri = url.toURI()
                        val f = File(uri)
                        // Each directory is first converted by n7.d_2.v and then joined with
                        // state.c through J8.k.
                        val dirPath = n7.d_2.v(f)
                        J8.k(state.c, dirPath)
                    }
                }

                val manifests = cl.getResources("META-INF/MANIFEST.MF")

                val items = Collections.list(manifests).mapNotNull { manifest ->
                    val location = manifest.toString()

                    val isJarFile = e9.n_2.l0(location, "jar:file:", false)
                    if (!isJarFile) {
                        return@mapNotNull null
                    }

                    // A -1 result makes mapNotNull skip this manifest instead of failing the whole
                    // scan.
                    val sepIndex = e9.g_2.B0(6, location, "!")
                    if (sepIndex == -1) {
                        return@mapNotNull null
                    }

                    // Example: for jar:file:/x/y.jar!/META-INF/MANIFEST.MF, with sepIndex at the
                    // !, dropping the first four characters leaves file:/x/y.jar.
                    val path = URI.create(location.substring(4, sepIndex))
                    val zipPath = n7.d_2.v(File(path))
                    val fileSystem = state.c
                    val fileHandle = fileSystem.j(zipPath)

                    // On any failure the handle is closed, any close error is attached as
                    // suppressed, and the original error is rethrown. A bad jar therefore fails
                    // the whole call instead of being skipped.
                    val zipFileSystem = try {
                        // Example: a 100-byte file starts at offset 78. A file shorter than 22
                        // bytes gets a negative offset and throws at once.
                        var scanOffset = fileHandle.a() - 22
                        if (scanOffset < 0L) {
                            throw IOException("not a zip: size=" + fileHandle.a())
                        }
                        // The backward scan covers at most 65536 bytes before the first offset
                        // tried, and never goes below zero.
                        val stopOffset = Math.max(scanOffset - 65536L, 0L)
                        val commentByteCount: Int
                        var record: H2.t_2

                        // Scans backwards for the end of central directory record
                        while (true) {
                            val source = O9.b_2.c(fileHandle.b(scanOffset))
                            try {
                                if (source.C() == 101010256) {
                                    // Masking with 0xffff reads each 16-bit field as unsigned, so
                                    // a raw -1 becomes 65535.
                                    val diskNumber = source.J().toInt() and 0xffff
                                    val diskWithCentralDir = source.J().toInt() and 0xffff
                                    val entryCount = (source.J().toInt() and 0xffff).toLong()
                                    val totalEntryCount = (source.J().toInt() and 0xffff).toLong()
                                    // Archives whose two counts differ or whose disk fields are
                                    // not zero are rejected.
                                    if (entryCount != totalEntryCount || diskNumber != 0 || diskWithCentralDir != 0) {
                                        throw IOException("unsupported zip: spanned")
                                    }
                                    source.skip(4L)
                                    // The mask keeps a 32-bit offset positive in a Long, so values
                                    // above Int.MAX_VALUE stay correct.
                                    val centralDirectoryOffset = source.C().toLong() and 0xffffffffL
                                    commentByteCount = source.J().toInt() and 0xffff
                                    record = H2.t_2(commentByteCount, entryCount, centralDirectoryOffset)
                                    source.f(commentByteCount.toLong())
                                    break
                                }
                            } finally {
                                source.close()
                            }
                            // The scan steps back one byte per miss. Example: the 100-byte file
                            // tries 78, 77 and so on down to 0, then throws.
                            scanOffset += -1L
                            if (scanOffset < stopOffset) {
                                throw IOException("not a zip: end of central directory signature not found")
                            }
                        }

                        // A zip64 locator, when present, sits just before the end of central directory record
                        val locatorOffset = scanOffset - 20
                        // When the record starts 20 bytes or less from the file start, no locator
                        // is read and the record just found is used.
                        if (locatorOffset > 0L) {
                            val locator = O9.b_2.c(fileHandle.b(locatorOffset))
                            try {
                                if (locator.C() == 117853008) {
                                    val locatorDisk = locator.C()
                                    val zip64RecordOffset = locator.Q()
                                    // The third field read must equal 1 and the locator disk must
                                    // be 0, or the archive is rejected.
                                    if (locator.C() != 1 || locatorDisk != 0) {
                                        throw IOException("unsupported zip: spanned")
                                    }
                                    val zip64Source = O9.b_2.c(fileHandle.b(zip64RecordOffset))
                                    val zip64Record = try {
                                        val signature = zip64Source.C()
                                        if (signature != 101075792) {
                                            throw IOException(
                                                "bad zip: expected " + P9.b_2.c(101075792) + " but was "
                                                        + P9.b_2.c(signature)
                                            )
                                        }
                                        zip64Source.skip(12L)
                                        val diskNumber = zip64Source.C()
                                        val diskWithCentralDir = zip64Source.C()
                                        val entryCount = zip64Source.Q()
                                        // The two 64-bit counts must match and both disk fields
                                        // must be zero, the same check as in the 32-bit record.
                                        if (entryCount != zip64Source.Q() || diskNumber != 0 || diskWithCentralDir != 0) {
                                            throw IOException("unsupported zip: spanned")
                                        }
                                        zip64Source.skip(8L)
                                        val centralDirectoryOffset = zip64Source.Q()
                                        // The comment length comes from the earlier record, while
                                        // the entry count and directory offset come from the
                                        // 64-bit fields.
                                        H2.t_2(commentByteCount, entryCount, centralDirectoryOffset)
                                    } catch (e: Throwable) {
                                        try {
                                            zip64Source.close()
                                        } catch (closeError: Throwable) {
                                            e.addSuppressed(closeError)
                                        }
                                        throw e
                                    }
                                    zip64Source.close()
                                    record = zip64Record
                                }
                            } catch (e: Throwable) {
                                try {
                                    locator.close()
                                } catch (closeError: Throwable) {
                                    e.addSuppressed(closeError)
                                }
                                throw e
                            }
                            locator.close()
                        }

                        val entries = ArrayList<P9.f_2>()
                        val directory = O9.b_2.c(fileHandle.b(record.b))
                        try {
                            val entryCount = record.a
                            var index = 0L
                            // record.a sets how many entries are read from the directory, and a
                            // stream that ends early raises an error that is rethrown.
                            while (index < entryCount) {
                                val entry = P9.b_2.d(directory)
                                // A single entry whose h reaches record.b aborts the whole jar.
                                if (entry.h >= record.b) {
                                    throw IOException("bad zip: local file header offset >= central directory offset")
                                }
                                // Entries that io.sentry.hints.i_2.z rejects are still read, so
                                // the stream stays in step, but they are not kept.
                                if (io.sentry.hints.i_2.z(entry.a)) {
                                    entries.add(entry)
                                }
                                index += 1L
                            }
                        } catch (e: Throwable) {
                            try {
                                directory.close()
                            } catch (closeError: Throwable) {
                                e.addSuppressed(closeError)
                            }
                            throw e
                        }
                        directory.close()

                        val map = P9.b_2.b(entries)
                        // Built while the handle is still open. Only the parsed entry map, the
                        // path and the file system are handed on.
                        O9.N_2(zipPath, fileSystem, map)
                    } catch (e: Throwable) {
                        try {
                            fileHandle.close()
                        } catch (closeError: Throwable) {
                            e.addSuppressed(closeError)
                        }
                        throw e
                    }

                    try {
                        // Errors from closing are ignored here, so a close failure after a good
                        // parse does not lose the result.
                        fileHandle.close()
                    } catch (ignored: Throwable) {
                    }

                    // Each jar's result is joined with P9.e_2.e through J8.k.
                    J8.k(zipFileSystem, P9.e_2.e)
                }

                return K8.m_2.x0(resultList, items)
            }

            23 -> {
                val slot = payload as W0.f_2
                // Returns the payload unchanged, after checking only its type.
                return slot
            }

            24 -> {
                val stub = payload as F.o_2

                val lVar = stub.a
                // Overwrites value with F.l_2.a whatever it held before.
                lVar.value = F.l_2.a
                return Unit
            }

            25 -> {
                return (payload as Q.e0_2).d()
            }

            26 -> {
                val state = payload as G.a0_2
                // Each call builds a new Q.G0_2 from the state, starting at 0.0f.
                return Q.G0_2(state, 0.0f)
            }

            27 -> {
                val constraint = payload as i1.i_2
                // The code is built from the constraint's a and b, and a new i1.h_2 wraps it on
                // every call.
                val code = y5.e_2.b(constraint.a, constraint.b)

                return i1.h_2(code)
            }

            28 -> {
                val resizer = payload as image.picker.ImageResizer

                // The input method service is an InputMethodManager, so the cast holds.
                val service = (resizer.context as View).getContext().getSystemService(Context.INPUT_METHOD_SERVICE)
                val inputMethodManager = service as InputMethodManager

                return inputMethodManager
            }
        }

        val self = payload as S.z_2
        // Any kind not matched above ends here. self.a must be the View that BaseInputConnection
        // needs, and false turns fullEditor off.
        return BaseInputConnection(self.a, false)
    }
}
