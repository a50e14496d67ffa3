/*
 * Holds two untyped values, E and F, whose meaning is fixed by the constructor used. Each method
 * casts them to the types it needs, so a method only works on an instance built with the matching
 * pair. The roles include a Sentry envelope made of a header and its items, a map with a lazily
 * frozen copy, and a loader for sentry-debug-meta.properties resources. Others are a seek search
 * over MPEG program-stream pack headers, reflective construction of an extension guarded by a
 * not-found flag, and a cached lookup of string settings through a ContentResolver. Intercom and
 * HTTP callbacks forward their results to objects held in the fields.
 */
package io.sentry.internal.debugmeta

import A7.p_2
import A7.x_2

import J2.h_2
import J2.k

import N5.d_2
import N5.i_2
import N5.j_2

import O0.u1_2

import android.content.ContentResolver
import android.content.Context
import android.graphics.Rect
import android.util.Log
import android.util.LongSparseArray
import android.util.SparseIntArray

import androidx.cardview.widget.CardView

import com.google.android.gms.internal.measurement.C1_2
import com.google.android.gms.internal.measurement.D1_2
import com.google.android.gms.internal.measurement.F1_2
import com.google.android.gms.internal.measurement.G1
import com.google.android.gms.internal.measurement.J1_2
import com.google.android.gms.internal.measurement.O1_2

import ea.P_2
import ea.g_2
import ea.l_2
import ea.m_2

import io.intercom.android.sdk.IntercomError
import io.intercom.android.sdk.IntercomStatusCallback
import io.sentry.ILogger
import io.sentry.SentryEnvelopeHeader
import io.sentry.SentryEnvelopeItem
import io.sentry.SentryLevel
import io.sentry.protocol.r_2

import java.io.File
import java.io.IOException
import java.lang.reflect.Constructor
import java.net.URL
import java.nio.ByteBuffer
import java.util.Collections
import java.util.Enumeration
import java.util.PriorityQueue
import java.util.Properties
import java.util.concurrent.atomic.AtomicBoolean

import l8.e_2

import app.tagged.f_2

import p3.v_2

import q8.n_2

import s2.o_2
import s2.t_2
import s2.w_2

import z9.I_2

/**
 * Implements several callback interfaces at once, but each override casts E and F without
 * checking, so only the overrides matching the constructor that built the instance can run.
 */
class c_2 : a_2, IntercomStatusCallback, l_2, g_2, l8.c_2, d_2, h_2, n_2 {
    /**
     * Primary slot; its type depends on the constructor and is recovered by a cast in every method
     * that reads it.
     */
    @JvmField
    var E: Any? = null

    /**
     * Secondary slot; in h() it doubles as a cache that must start as null.
     */
    @JvmField
    var F: Any? = null

    constructor(primary: Any?, secondary: Any?) {
        E = primary
        F = secondary
    }

    /**
     * The Boolean is never read and only selects this overload, whose first argument goes into F
     * and second into E, the reverse of the two-argument form.
     */
    constructor(secondary: Any?, primary: Any?, swapped: Boolean) {
        F = secondary
        E = primary
    }

    /**
     * Stores the header in E and the item collection in F, in that order, each after it has been
     * passed to m4.f_2.I together with a message naming it.
     */
    constructor(header: SentryEnvelopeHeader, items: Collection<*>) {
        m4.f_2.I("SentryEnvelopeHeader is required.", header)
        E = header
        m4.f_2.I("SentryEnvelope items are required.", items)
        F = items
    }

    /**
     * Wraps the single item in a one-element list so F has the same collection shape as in the
     * header-and-items constructor; the header is built with a null third argument.
     */
    constructor(id: io.sentry.protocol.SentryId, version: r_2, item: SentryEnvelopeItem) {
        E = SentryEnvelopeHeader(id, version, null)
        val items = ArrayList<Any?>(1)
        items.add(item)
        F = items
    }

    /**
     * F starts as false; e() sets it to true once the extension class is not found, and later
     * calls then skip loading.
     */
    constructor(extensionLoader: A2.b_2) {
        E = extensionLoader
        F = AtomicBoolean(false)
    }

    /**
     * 9 pairs a LongSparseArray with a PriorityQueue, and 18 fills only E with a HashMap, leaving
     * F null as h() requires. Any other value gives two SparseIntArrays.
     */
    constructor(type: Int) {
        when (type) {
            9 -> {
                E = LongSparseArray<Any>()
                F = PriorityQueue<Any>()
            }
            18 -> {
                E = HashMap<Any?, Any?>()
            }
            else -> {
                E = SparseIntArray()
                F = SparseIntArray()
            }
        }
    }

    /**
     * Both fields stay null until assigned directly, which the public JvmField slots allow.
     */
    constructor()

    /**
     * Removes E from collection G of the f_2 held in F; the task argument is ignored.
     */
    @Suppress("UNCHECKED_CAST")
    override fun L(task: i_2) {
        (F as f_2).G.remove(E as j_2)
    }

    @Suppress("UNCHECKED_CAST")
    override fun a(result: Any?) {
        // Inserting null at index 0 shifts every existing entry one place right before the list
        // goes to F; the result argument is not used.
        val reports = E as ArrayList<Any?>
        reports.add(0, null)
        (F as l8.c_2).g(reports)
    }

    /**
     * Runs under this object's monitor and calls e(0L) on F only when the set in E is non-empty.
     */
    @Synchronized
    fun b() {
        if (!(E as LinkedHashSet<*>).isEmpty()) {
            (F as x_2).e(0L)
        }
    }

    fun c() {
        val markerId = E as String
        try {
            val fileStore = F as b7.b_2
            // Creates an empty file named by E inside directory b of F; a false return for an
            // existing file is not checked, so repeated calls do not fail.
            File(fileStore.b, markerId).createNewFile()
        } catch (e: IOException) {
            // An IOException is logged and swallowed, so callers never see marker creation fail.
            Log.e("FirebaseCrashlytics", "Error creating marker: $markerId", e)
        }
    }

    /**
     * Scans at most 20000 bytes from the current position for pack headers and turns each SCR into
     * microseconds through the t_2 in E before comparing it with the target. Example with a target
     * of 1,000,000: a first pack at 1,200,000 returns (-1, 1,200,000, start). A pack at 500,000 is
     * remembered, and a later one at 950,000 falls within the 100,000 tolerance, so that pack's
     * position is returned with code 0.
     */
    override fun d(input: k, nextStartPosition: Long): J2.g_2 {
        val initialPosition: Long = input.H
        // The window shrinks near the end of input to the remaining G minus H bytes; the minimum
        // is taken as Long before narrowing to Int.
        val bytesToSearch: Int = Math.min(DEFAULT_SEARCH_LENGTH.toLong(), input.G - initialPosition).toInt()
        val buffer = F as o_2
        // Sizes the buffer in F to the window before the bytes are read into its backing array.
        buffer.D(bytesToSearch)
        input.i(buffer.a, 0, bytesToSearch, false)

        // Search through all the data looking for the pack-start-code
        var inputOffset = -1
        // Marks that no timestamp has been recorded yet; the value from v_2.c is compared against
        // the same marker.
        var lastSyncPosition: Long = -9223372036854775807L
        var nextSyncOffset = -1
        // A start code needs 4 bytes, and on a mismatch the scan moves on by only one byte, so
        // codes at any alignment are found.
        while (buffer.a() >= 4) {
            if (O2.a_2.a(buffer.b, buffer.a) != 442) {
                buffer.H(1)
                continue
            }

            // Read the SCR value that follows the pack start code.
            buffer.H(4)
            val scrValue: Long = v_2.c(buffer)
            if (scrValue != -9223372036854775807L) {
                val scrTimeUs: Long = (E as t_2).b(scrValue)
                // When a pack is already past the target, the result is this pack's time if no
                // earlier pack was seen, otherwise the offset of the previous pack.
                if (scrTimeUs > nextStartPosition) {
                    return if (lastSyncPosition == -9223372036854775807L) {
                        J2.g_2(-1, scrTimeUs, initialPosition)
                    } else {
                        J2.g_2(0, -9223372036854775807L, initialPosition + nextSyncOffset)
                    }
                }
                if (MAX_PTS_TOLERANCE_US + scrTimeUs > nextStartPosition) {
                    return J2.g_2(0, -9223372036854775807L, initialPosition + buffer.b)
                }
                // Remembers this pack as the latest one before the target, for the code 0 and code
                // -2 results.
                nextSyncOffset = buffer.b
                lastSyncPosition = scrTimeUs
            }
            // The buffer limit; every branch that finds a truncated structure jumps here, which
            // ends the outer loop.
            val pesEndPosition: Int = buffer.c
            run skipPack@{
                if (buffer.a() < 10) {
                    buffer.G(pesEndPosition)
                    return@skipPack
                }

                // Skip the rest of the pack header.
                buffer.H(9)
                // Only the low three bits count, so at most 7 stuffing bytes are skipped.
                val packStuffingLength: Int = buffer.u() and 0x07
                if (buffer.a() < packStuffingLength) {
                    buffer.G(pesEndPosition)
                    return@skipPack
                }
                buffer.H(packStuffingLength)

                if (buffer.a() < 4) {
                    buffer.G(pesEndPosition)
                    return@skipPack
                }

                // We skip the SYSTEM_HEADER_START_CODE if present.
                if (O2.a_2.a(buffer.b, buffer.a) == 443) {
                    buffer.H(4)
                    val systemHeaderLength: Int = buffer.A()
                    if (buffer.a() < systemHeaderLength) {
                        buffer.G(pesEndPosition)
                        return@skipPack
                    }
                    buffer.H(systemHeaderLength)
                }

                // Skip PES packets until the next pack start or end code.
                while (buffer.a() >= 4) {
                    val startCode: Int = O2.a_2.a(buffer.b, buffer.a)
                    // Stops at a pack start (442), an end code (441), or any value whose top three
                    // bytes are not 00 00 01.
                    if (startCode == 442 || startCode == 441 || startCode ushr 8 != 1) {
                        break
                    }
                    buffer.H(4)
                    if (buffer.a() < 2) {
                        buffer.G(pesEndPosition)
                        break
                    }
                    val lengthToSkip: Int = buffer.A()
                    // Clamped to the limit so an oversized length field cannot move the position
                    // past the data.
                    buffer.G(Math.min(buffer.c, buffer.b + lengthToSkip))
                }
            }
            // Where scanning of this pack ended; it is used only for the code -2 result.
            inputOffset = buffer.b
        }
        // Every pack found was before the target, so the last one is returned; with no pack at all
        // the shared g_2.d result is returned.
        return if (lastSyncPosition != -9223372036854775807L) {
            J2.g_2(-2, lastSyncPosition, initialPosition + inputOffset)
        } else {
            J2.g_2.d
        }
    }

    /**
     * The constructor is fetched under the lock on F, and only until a ClassNotFoundException sets
     * the flag for good. After that the method returns null without retrying. Other failures are
     * wrapped and thrown, and the instance is created outside the lock.
     */
    fun e(vararg constructorParameters: Any?): J2.n_2? {
        val lock = F as AtomicBoolean
        val constructor: Constructor<*>? = synchronized(lock) {
            if (!(F as AtomicBoolean).get()) {
                try {
                    (E as A2.b_2).g()
                } catch (e: ClassNotFoundException) {
                    (F as AtomicBoolean).set(true)
                    null
                } catch (e: Exception) {
                    throw RuntimeException("Error instantiating extension", e)
                }
            } else {
                null
            }
        }
        if (constructor == null) {
            return null
        }
        try {
            return constructor.newInstance(*constructorParameters) as J2.n_2
        } catch (e: Exception) {
            throw IllegalStateException("Unexpected error creating extractor", e)
        }
    }

    /**
     * Hands the array w_2.f and its length to method E of the buffer in F.
     */
    override fun f() {
        val empty = w_2.f
        (F as o_2).E(empty.size, empty)
    }

    /**
     * Encodes the message through the object reached by F, then its F, then its G, and passes the
     * resulting ByteBuffer to E.
     */
    override fun g(message: Any?) {
        val encoded: ByteBuffer = (((F as O1_2).F as m4.n_2).G as l8.l_2).a(message)
        (E as e_2).a(encoded)
    }

    /**
     * The first call copies E into an unmodifiable map and keeps it in F, and later calls return
     * that same snapshot even if E has changed since. Synchronisation stops two threads from
     * building separate copies.
     */
    @Synchronized
    @Suppress("UNCHECKED_CAST")
    fun h(): Map<Any?, Any?> {
        if (F == null) {
            F = Collections.unmodifiableMap(HashMap(E as HashMap<Any?, Any?>))
        }
        return F as Map<Any?, Any?>
    }

    /**
     * Loads every sentry-debug-meta.properties resource visible to the ClassLoader in F, each into
     * its own Properties. A RuntimeException from a file is logged and that file skipped, while an
     * IOException ends the loop but keeps what was already loaded. The method returns null rather
     * than an empty list when nothing loaded.
     */
    override fun i(): List<Any?>? {
        val logger = E as ILogger
        val properties: MutableList<Any?> = ArrayList()
        try {
            val resources: Enumeration<URL> = (F as ClassLoader).getResources("sentry-debug-meta.properties")
            while (resources.hasMoreElements()) {
                val url: URL = resources.nextElement()
                try {
                    url.openStream().use { stream ->
                        val metaProperties = Properties()
                        metaProperties.load(stream)
                        properties.add(metaProperties)
                        logger.log(SentryLevel.INFO, "Debug Meta Data Properties loaded from %s", url)
                    }
                } catch (e: RuntimeException) {
                    logger.log(SentryLevel.ERROR, e, "%s file is malformed.", url)
                }
            }
        } catch (e: IOException) {
            logger.log(SentryLevel.ERROR, e, "Failed to load %s", "sentry-debug-meta.properties")
        }
        if (properties.isEmpty()) {
            logger.log(SentryLevel.INFO, "No %s file was found.", "sentry-debug-meta.properties")
            return null
        }
        return properties
    }

    /**
     * Converts the exception into a list through io.sentry.config.a_2.Q and sends it to the same
     * receiver in F as a().
     */
    override fun j(e: Exception) {
        val reports = io.sentry.config.a_2.Q(e)
        (F as l8.c_2).g(reports)
    }

    /**
     * Clears only the array in E; F is left as it is.
     */
    fun l() {
        (E as SparseIntArray).clear()
    }

    /**
     * Stores the requested bounds in view.H, then passes each coordinate with the matching padding
     * side added, so left 10 with padding 4 becomes 14.
     */
    fun m(left: Int, top: Int, right: Int, bottom: Int) {
        val view = F as CardView
        view.H.set(left, top, right, bottom)
        val padding: Rect = view.G
        CardView.a(view, left + padding.left, top + padding.top, right + padding.right, bottom + padding.bottom)
    }

    /**
     * Looks up the key from the input's k() in the object held by the F field of holder F, passing
     * the loader in E.
     */
    override fun n(input: Any?): Any? {
        val value = input as I_2
        val holder = F as d8.h_2
        val loader = E as r9.a_2
        val key = value.k()
        return (holder.F as w9.c_2).a(key, loader)
    }

    @Suppress("UNCHECKED_CAST")
    fun o(): Any? {
        val owner = E as O1_2
        val key = F as String
        // A missing resolver throws before any cache state is touched.
        val resolver: ContentResolver? = (owner.E as Context).contentResolver
        val store: F1_2 = D1_2.a
        if (resolver == null) {
            throw IllegalStateException("ContentResolver needed with GservicesDelegateSupplier.init()")
        }
        var stateToken: Any? = null
        var value: String? = null
        synchronized(store) {
            // The first call creates the cache, a fresh state token in h and a content observer.
            // On later calls a true b clears every map and issues a new token.
            if (store.c == null) {
                store.b.set(false)
                store.c = HashMap<Any?, Any?>(16, 1.0f)
                store.h = Any()
                resolver.registerContentObserver(C1_2.a, true, u1_2(3, store))
            } else if (store.b.getAndSet(false)) {
                (store.c as HashMap<Any?, Any?>).clear()
                store.d.clear()
                store.e.clear()
                store.f.clear()
                store.g.clear()
                store.h = Any()
                store.a = false
            }
            stateToken = store.h
            // containsKey makes a cached null a hit, so a known-absent key returns null without
            // another query.
            if ((store.c as HashMap<Any?, Any?>).containsKey(key)) {
                val cached = (store.c as HashMap<Any?, Any?>)[key] as String?
                if (cached != null) {
                    value = cached
                }
                return value
            }
            // For keys under a known prefix, a bulk load runs at most once. Afterwards a missing
            // key returns null and is never queried on its own.
            for (prefix in store.i) {
                if (key.startsWith(prefix)) {
                    if (!store.a) {
                        val prefixes = store.i
                        // Bulk-load every value under the known prefixes once.
                        run load@{
                            val map: HashMap<Any?, Any?> = try {
                                G1.b(resolver, prefixes)
                            } catch (e: J1_2) {
                                // A failed bulk load leaves a false, so the next call tries again.
                                return@load
                            }
                            if (!map.isEmpty()) {
                                val keys = map.keys
                                // Keys already present in maps d, e, f or g are dropped so bulk
                                // values do not enter the cache for them.
                                keys.removeAll(store.d.keys)
                                keys.removeAll(store.e.keys)
                                keys.removeAll(store.f.keys)
                                keys.removeAll(store.g.keys)
                            }
                            if (!map.isEmpty()) {
                                // An empty cache is replaced by the loaded map itself instead of
                                // having it copied in.
                                if ((store.c as HashMap<Any?, Any?>).isEmpty()) {
                                    store.c = map
                                } else {
                                    (store.c as HashMap<Any?, Any?>).putAll(map)
                                }
                            }
                            store.a = true
                        }
                        if ((store.c as HashMap<Any?, Any?>).containsKey(key)) {
                            val loaded = (store.c as HashMap<Any?, Any?>)[key] as String?
                            if (loaded != null) {
                                value = loaded
                            }
                            return value
                        }
                    }
                    return value
                }
            }
        }
        var fetched: String?
        try {
            // The single-key query runs outside the lock, so other lookups are not blocked while
            // it waits on the resolver.
            fetched = G1.a(resolver, key)
        } catch (e: J1_2) {
            // On failure the method returns null and caches nothing.
            return value
        }
        if (fetched != null && fetched.equals(null)) {
            fetched = null
        }
        synchronized(store) {
            // Only cache when no reset happened while querying.
            if (stateToken === store.h) {
                (store.c as HashMap<Any?, Any?>)[key] = fetched
            }
        }
        if (fetched != null) {
            value = fetched
        }
        return value
    }

    /**
     * Passes the numeric error code as text, the message, and details built by G8.a_2.a from F to
     * method b of E.
     */
    override fun onFailure(intercomError: IntercomError) {
        val code = intercomError.errorCode.toString()
        val message = intercomError.errorMessage
        val errorCode = intercomError.errorCode
        val details = G8.a_2.a(F as G8.a_2, errorCode, message)
        (E as l8.o_2).b(code, message, details)
    }

    /**
     * Wraps this object, the callback in E and the response into a p_2 tagged 11 and submits it to
     * executor E of the m_2 in F; onFailure does the same with the throwable and tag 12.
     */
    override fun onResponse(call: ea.d_2, response: P_2) {
        (F as m_2)
            .E
            .execute(p_2(this, E as g_2, response, 11))
    }

    /**
     * Reports the fixed text "User created" through method a of E.
     */
    override fun onSuccess() {
        (E as l8.o_2).a("User created")
    }

    override fun onFailure(call: ea.d_2, throwable: Throwable) {
        (F as m_2)
            .E
            .execute(p_2(this, E as g_2, throwable, 12))
    }

    companion object {
        @JvmField
        var G: c_2? = null

        /**
         * The search window in bytes and a tolerance of 100,000 microseconds, which is 0.1 s, used
         * by d().
         */
        private const val DEFAULT_SEARCH_LENGTH = 20000
        private const val MAX_PTS_TOLERANCE_US = 100000L

        // Counts the groups of at most groupSize items needed for length items.
        @JvmStatic
        fun k(length: Int, groupSize: Int): Int {
            // k(7, 3) closes groups at the 3rd and 6th items and returns 2. The leftover item
            // leaves the counter at 1, and 1 + 1 is not above 3, so no group is added. With
            // groupSize 1 the result equals length.
            var inCurrentGroup = 0
            var groupNum = 0
            for (index in 0 until length) {
                inCurrentGroup++
                if (inCurrentGroup == groupSize) {
                    groupNum++
                    inCurrentGroup = 0
                } else if (inCurrentGroup > groupSize) {
                    groupNum++
                    inCurrentGroup = 1
                }
            }
            return if (inCurrentGroup + 1 > groupSize) groupNum + 1 else groupNum
        }
    }
}
