/*
 * Checks Dispatcher, which is built with an integer kind and exposes several entry points whose
 * behaviour depends on that kind: key parsing, a gamma curve, factories, and callbacks on scopes
 * and listeners. The key tests build a serialized key proto for each type, wrap it with a type
 * URL, an output prefix and an optional id, and parse it through parseParameters. They then check
 * the resulting parameters or the exception thrown. The other tests call one entry point per kind
 * and assert on the returned object or on the argument afterwards. An argument of the wrong type
 * is expected to fail with ClassCastException.
 */
package app.dispatch3

import aead.AeadKey
import aead.AesEaxParameters
import aead.AesGcmParameters
import aead.AesGcmSivParameters
import aead.Variant
import analytics.AnalyticsListener
import android.os.SystemClock
import com.google.crypto.tink.proto.AesEaxKey
import com.google.crypto.tink.proto.AesEaxParams
import com.google.crypto.tink.proto.AesGcmKey
import com.google.crypto.tink.proto.AesGcmSivKey
import com.google.crypto.tink.proto.ChaCha20Poly1305Key
import com.google.crypto.tink.proto.OutputPrefixType
import com.google.crypto.tink.proto.OutputPrefixType.*
import com.google.crypto.tink.proto.XChaCha20Poly1305Key
import com.google.crypto.tink.shaded.protobuf.ByteString
import com.google.crypto.tink.util.Bytes
import com.google.firebase.datatransport.TransportRegistrar
import com.google.firebase.installations.FirebaseInstallationsRegistrar
import components.ComponentContainer
import io.intercom.android.sdk.state.State
import io.sentry.DataCategory
import io.sentry.J0_2
import io.sentry.N_2
import io.sentry.clientreport.ClientReportKey
import io.sentry.clientreport.DiscardReason
import io.sentry.protocol.SentryId
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import player.PlayerListener
import requests.ResourceRequestManager
import serialization.ProtoKeySerialization
import source.RequestContext
import timeout.TimeoutException
import java.security.GeneralSecurityException
import java.security.InvalidAlgorithmParameterException
import java.util.concurrent.atomic.AtomicLong

@RunWith(RobolectricTestRunner::class)
class DispatcherTest {
    /**
     * Key material of n bytes counting up from 0, so the expected key bytes can be rebuilt the
     * same way.
     */
    private fun key(n: Int) = ByteString.copyFrom(ByteArray(n) { it.toByte() })

    /** The serialized key for dispatcher [value]: its type name and proto bytes. */
    private fun proto(value: Int, size: Int, version: Int = 0, iv: Int = 12): Pair<String, ByteString> = when (value) {
        // Values 14 to 17 each pick one key type, and any other value, such as 0 or 3, falls to
        // the last branch. Only the EAX key carries an IV size.
        14 -> "AesEaxKey" to AesEaxKey.newBuilder().setVersion(version).setKeyValue(key(size)).setParams(AesEaxParams.newBuilder().setIvSize(iv)).build()
        15 -> "AesGcmKey" to AesGcmKey.newBuilder().setVersion(version).setKeyValue(key(size)).build()
        16 -> "AesGcmSivKey" to AesGcmSivKey.newBuilder().setVersion(version).setKeyValue(key(size)).build()
        17 -> "ChaCha20Poly1305Key" to ChaCha20Poly1305Key.newBuilder().setVersion(version).setKeyValue(key(size)).build()
        else -> "XChaCha20Poly1305Key" to XChaCha20Poly1305Key.newBuilder().setVersion(version).setKeyValue(key(size)).build()
    }.let { it.first to it.second.toByteString() }

    /**
     * Every prefix except RAW carries id 7, which parsed keys report as idRequirement. url and
     * bytes replace the generated type URL and proto so that malformed input can be fed in.
     */
    private fun parse(value: Int, prefix: OutputPrefixType = TINK, size: Int = 32, version: Int = 0, iv: Int = 12, url: String? = null, bytes: ByteString? = null): AeadKey {
        val (type, proto) = proto(value, size, version, iv)
        val id = if (prefix == RAW) null else 7
        return Dispatcher(value).parseParameters(ProtoKeySerialization(url ?: "type.googleapis.com/google.crypto.tink.$type", bytes ?: proto, prefix, id)) as AeadKey
    }

    /**
     * Catches only Exception, so the AssertionError thrown when the block succeeds escapes and
     * fails the test.
     */
    private fun failure(block: () -> Unit): Throwable = try { block(); throw AssertionError("no failure") } catch (e: Exception) { e }

    @Test
    fun di1_parseParametersPerKeyType() {
        // For a 16-byte key with a 16-byte IV, all three EAX sizes are expected to be 16 and the
        // id to be 7.
        val eax = parse(14, size = 16, iv = 16)
        assertEquals(AesEaxParameters(16, 16, 16, Variant.AES_EAX_TINK), eax.parameters)
        assertEquals(Bytes.copyFrom(ByteArray(16) { it.toByte() }), eax.keyBytes.bytes)
        assertEquals(7, eax.idRequirement)
        // RAW keys carry no id, and the GCM variant becomes NO_PREFIX with the 24-byte size kept.
        assertEquals(AesGcmParameters(24, 12, 16, Variant.AES_GCM_NO_PREFIX), parse(15, RAW, 24).parameters)
        assertNull(parse(15, RAW, 24).idRequirement)
        assertEquals(AesGcmSivParameters(16, Variant.AES_GCM_SIV_CRUNCHY), parse(16, LEGACY, 16).parameters)
        assertEquals(Variant.CHACHA20_POLY1305_TINK, parse(17).parameters.variant)
        // Value 3 has no branch of its own, so it parses as an XChaCha key.
        assertEquals(Variant.XCHACHA20_POLY1305_NO_PREFIX, parse(3, RAW).parameters.variant)
    }

    @Test
    fun di1_outputPrefixOrdinals() {
        val variants = mapOf(14 to "AES_EAX", 15 to "AES_GCM", 16 to "AES_GCM_SIV", 17 to "CHACHA20_POLY1305", 0 to "XCHACHA20_POLY1305")
        for ((value, name) in variants) {
            val size = if (value in 14..16) 16 else 32
            // TINK keeps its name, LEGACY and CRUNCHY both map to CRUNCHY, and RAW maps to
            // NO_PREFIX, for every key type.
            val got = listOf(TINK, LEGACY, RAW, CRUNCHY).map { parse(value, it, size).parameters.variant.name }
            assertEquals(listOf("TINK", "CRUNCHY", "NO_PREFIX", "CRUNCHY").map { "${name}_$it" }, got)
            // These two prefixes are refused, and the message carries their proto enum number.
            for (refused in listOf(UNKNOWN_PREFIX, WITH_ID_REQUIREMENT)) {
                val e = failure { parse(value, refused, size) }
                assertEquals("Unable to parse OutputPrefixType: ${refused.number}", (e as GeneralSecurityException).message)
            }
        }
    }

    @Test
    fun di1_refusedKeys() {
        for (value in listOf(14, 15, 16, 17, 0)) {
            val size = if (value in 14..16) 16 else 32
            assertTrue(failure { parse(value, size = size, url = "type.googleapis.com/google.crypto.tink.HmacKey") } is IllegalArgumentException)
            assertEquals("Only version 0 keys are accepted", failure { parse(value, size = size, version = 1) }.message)
            // These bytes do not parse as the key proto. The message must start with "Parsing" and
            // the exception must carry no cause.
            val bad = failure { parse(value, size = size, bytes = ByteString.copyFrom(byteArrayOf(0x12, 0x20, 1))) }
            assertTrue(bad is GeneralSecurityException && bad.message!!.startsWith("Parsing ") && bad.cause == null)
        }
        // AES-GCM and AES-EAX both accept 16, 24 and 32-byte keys and report the size back.
        assertEquals(listOf(16, 24, 32), listOf(16, 24, 32).map { parse(15, size = it).parameters.keySizeBytes })
        assertEquals(listOf(16, 24, 32), listOf(16, 24, 32).map { parse(14, size = it).parameters.keySizeBytes })
        // 20 bytes for EAX, 8 for GCM and 24 for GCM-SIV are each refused with
        // InvalidAlgorithmParameterException.
        for ((value, size) in listOf(14 to 20, 15 to 8, 16 to 24)) {
            assertTrue(failure { parse(value, size = size) }.message!!.startsWith("Invalid key size $size"))
            assertTrue(failure { parse(value, size = size) } is InvalidAlgorithmParameterException)
        }
        // EAX accepts only 12 or 16-byte IVs, so 8 is refused.
        assertEquals("Invalid IV size in bytes 8; acceptable values have 12 or 16 bytes", failure { parse(14, size = 16, iv = 8) }.message)
        // ChaCha20-Poly1305 with a 16-byte key is refused.
        assertTrue(failure { parse(17, size = 16) } is GeneralSecurityException)
    }

    @Test
    fun di2_srgbTransfer() {
        // Kind 19 encodes with the sRGB curve and kind 20 decodes. Kind 0 returns its input
        // unchanged.
        val encode = Dispatcher(19)
        val decode = Dispatcher(20)
        // 0.5 encodes to 1.055 × 0.5^(1/2.4) − 0.055 ≈ 1.055 × 0.7492 − 0.055 ≈ 0.7354.
        val half = encode.applyGamma(0.5)
        assertEquals(0.7354, half, 1e-4)
        assertEquals(0.5, decode.applyGamma(half), 1e-12)
        // Negative inputs are mirrored exactly: the curve applies to the magnitude and the sign is
        // restored.
        assertEquals(-half, encode.applyGamma(-0.5), 0.0)
        assertEquals(-0.5, decode.applyGamma(-half), 1e-12)
        // Small inputs lie on the linear segment, so they are multiplied by 12.92 on encode and
        // divided by it on decode.
        assertEquals(0.002 * 12.92, encode.applyGamma(0.002), 1e-12)
        assertEquals(0.02 / 12.92, decode.applyGamma(0.02), 1e-12)
        assertEquals(1.0, encode.applyGamma(1.0), 1e-12)
        assertEquals(0.3, Dispatcher(0).applyGamma(0.3), 0.0)
    }

    @Test
    fun di3_clientReportCounters() {
        // Cast to a mutable map to show that the keys are fixed even though the counters can
        // change.
        @Suppress("UNCHECKED_CAST") val counts = io.sentry.h1_2().F.a() as MutableMap<ClientReportKey, AtomicLong>
        // There is one zeroed counter for every pair of discard reason and data category.
        assertEquals(DiscardReason.values().size * DataCategory.values().size, counts.size)
        assertTrue(counts.values.all { it.get() == 0L })
        counts[ClientReportKey("queue_overflow", "error")]!!.incrementAndGet()
        // A key built from raw strings finds the same counter as one built from the enums, so keys
        // compare by value.
        assertEquals(1L, counts[ClientReportKey(DiscardReason.QUEUE_OVERFLOW.reason, DataCategory.Error.category)]!!.get())
        // Adding a key that is not already present is refused.
        assertTrue(failure { counts[ClientReportKey("x", "y")] = AtomicLong() } is UnsupportedOperationException)
        // Each call is expected to return a new object.
        assertNotSame(Dispatcher(1).d(), Dispatcher(1).d())
        assertTrue(Dispatcher(6).d() is io.sentry.U0_2)
        assertTrue(Dispatcher(7).d() is io.sentry.metrics.b_2)
    }

    @Test
    fun di4_scopeCallbacks() {
        // Fills every field that is checked below, so the assertions can tell which fields each
        // kind reset.
        val scope = J0_2().apply {
            a = "user"; d = "screen"; e = "request"; f = "level"; transaction = "tx"
            g.add("fp"); breadcrumbs.add("crumb"); i["tag"] = "v"; j["extra"] = 1; k.add("processor"); r.add("attachment")
        }
        Dispatcher(4).f(scope)
        assertEquals(listOf(null, null, null, null, null), listOf(scope.a, scope.d, scope.e, scope.f, scope.transaction))
        assertTrue(listOf(scope.g, scope.breadcrumbs, scope.k, scope.r).all { it.isEmpty() } && scope.i.isEmpty() && scope.j.isEmpty())
        scope.replayId = SentryId()
        Dispatcher(9).f(scope)
        assertEquals(SentryId.EMPTY_ID, scope.replayId)
        Dispatcher(2).f(scope)
        val callback = scope.callbacks.single() as io.intercom.android.sdk.fcm.a_2
        assertEquals(8 to scope, callback.kind to callback.target)
        // An object that only implements the interface fails the cast to the concrete scope type.
        assertTrue(failure { Dispatcher(9).f(object : N_2 {}) } is ClassCastException)
    }

    @Test
    fun di5_playerEventsAndFactories() {
        val listener = PlayerListener()
        // Both kinds report to the same listener. The error's numeric codes are compared as given.
        Dispatcher(23).invoke(listener)
        Dispatcher(24).invoke(listener)
        val error = listener.error!!
        assertEquals(listOf(2, 1003, 1), listOf(error.type, error.errorCode, (error.cause as TimeoutException).timeoutOperation))
        assertEquals(1, listener.renderedFirstFrames)
        // A plain AnalyticsListener is accepted, while the PlayerListener below is refused with
        // ClassCastException.
        Dispatcher(25).invoke(object : AnalyticsListener {})
        assertTrue(failure { Dispatcher(25).invoke(listener) } is ClassCastException)
        val container = ComponentContainer()
        // Kinds 0 to 2 each yield a TransportRegistrar whose kind equals the dispatcher's own
        // kind.
        assertEquals(listOf(0, 1, 2), (0..2).map { (Dispatcher(it).createComponents(container) as TransportRegistrar).kind })
        assertSame(container, (Dispatcher(5).createComponents(container) as FirebaseInstallationsRegistrar).container)
        val context = RequestContext()
        assertSame(context, (Dispatcher(0).apply(context) as ResourceRequestManager).context)
        // A null context is stored as is.
        assertNull((Dispatcher(0).apply(null) as ResourceRequestManager).context)
        // Robolectric's clock does not move between the two reads, so exact equality holds.
        assertEquals(SystemClock.uptimeMillis(), Dispatcher(0).c())
        assertNull(Dispatcher(0).createEmpty())
        assertEquals("carousel", Dispatcher(0).transform(State("carousel")))
    }
}
