/*
 * Bundles many unrelated callbacks behind one class: inside each method, the int given at
 * construction picks which branch runs, so one instance behaves differently depending on which
 * interface method the caller invokes. parseParameters turns a serialized protobuf key into a
 * typed AEAD key, createComponents hands a component container to a registrar function, d builds a
 * value, applyGamma maps one colour component, f changes a scope, and invoke forwards an event to
 * a listener. apply, c, createEmpty and transform ignore value entirely. No state is kept besides
 * value, so no call order is required.
 */
package app.dispatch3

import aead.AesEaxParameters
import aead.AesGcmParameters
import aead.AesGcmSivParameters
import aead.ChaCha20Poly1305Key
import aead.Variant
import aead.XChaCha20Poly1305Key

import analytics.AnalyticsListener
import analytics.EventTime
import analytics.ResourceRequestManager

import android.os.SystemClock

import builder.KeyBuilder

import color.TransferFunction

import com.google.crypto.tink.proto.AesEaxKey
import com.google.crypto.tink.proto.AesGcmKey
import com.google.crypto.tink.proto.AesGcmSivKey
import com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite
import com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException
import com.google.crypto.tink.util.Bytes
import com.google.firebase.datatransport.TransportRegistrar
import com.google.firebase.installations.FirebaseInstallationsRegistrar

import components.ComponentContainer

import event.ListenerEvent

import factory.ComponentFactory

import io.intercom.android.sdk.state.State
import io.intercom.android.sdk.store.Store
import io.sentry.DataCategory
import io.sentry.J0_2
import io.sentry.K0
import io.sentry.N_2
import io.sentry.U0_2
import io.sentry.c0_2
import io.sentry.clientreport.ClientReportKey
import io.sentry.clientreport.DiscardReason

import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

import keys.Key

import playback.PlaybackError

import player.PlayerListener

import secret.SecretBytes

import serialization.KeyParser
import serialization.ProtoKeySerialization
import serialization.Serialization

import source.Mapper
import source.RequestContext

import task.CountDownTask

import timeout.TimeoutException

// Each instance runs only the branch selected by value.
class Dispatcher(val value: Int) : ComponentFactory, Store.Selector, K0, c0_2, io.sentry.util.b_2, io.sentry.transport.f_2, TransferFunction, KeyParser, CountDownTask, ListenerEvent, Mapper {
    // The arguments are not kept; this form always selects variant 27.
    constructor(eventTime: EventTime, error: Exception) : this(27) {

    }

    /**
     * Every branch follows the same steps: cast to ProtoKeySerialization, check the type URL,
     * parse the proto body, accept only version 0, map the output prefix to a Variant, then build
     * the key with the serialization's idRequirement. Values 17, 16, 15 and 14 pick
     * ChaCha20-Poly1305, AES-GCM-SIV, AES-GCM and AES-EAX. Any other value, including 27 from the
     * secondary constructor, parses XChaCha20-Poly1305. A wrong URL throws
     * IllegalArgumentException rather than the declared GeneralSecurityException, so callers
     * catching only the declared type will not see it.
     */
    @Throws(java.security.GeneralSecurityException::class)
    override fun parseParameters(keyTemplate: Serialization): Key {
        return when (value) {
            17 -> {
                // A serialization of any other class fails here with ClassCastException, before
                // the URL is checked.
                val serialization = keyTemplate as ProtoKeySerialization
                if (!serialization.typeUrl.equals("type.googleapis.com/google.crypto.tink.ChaCha20Poly1305Key")) throw IllegalArgumentException("Wrong type URL in call to ChaCha20Poly1305Parameters.parseParameters")
                try {
                    // With the empty extension registry no proto extensions are recognized.
                    // Malformed bytes raise InvalidProtocolBufferException, which the catch below
                    // turns into a GeneralSecurityException.
                    val keyFormat = com.google.crypto.tink.proto.ChaCha20Poly1305Key.parseFrom(serialization.value, ExtensionRegistryLite.getEmptyRegistry())
                    if (keyFormat.getVersion() != 0) throw java.security.GeneralSecurityException("Only version 0 keys are accepted")
                    val outputPrefixType = serialization.outputPrefixType
                    // Ordinals 1, 2, 3 and 4 each map to a variant, with 2 and 4 both giving the
                    // CRUNCHY variant. Ordinal 0 or any higher one throws, and the message reports
                    // the proto number rather than the ordinal.
                    val variant = when (outputPrefixType.ordinal) {
                        1 -> Variant.CHACHA20_POLY1305_TINK
                        2 -> Variant.CHACHA20_POLY1305_CRUNCHY
                        3 -> Variant.CHACHA20_POLY1305_NO_PREFIX
                        4 -> Variant.CHACHA20_POLY1305_CRUNCHY
                        else -> throw java.security.GeneralSecurityException("Unable to parse OutputPrefixType: ${outputPrefixType.getNumber()}")
                    }
                    // No key length check is made in this branch; the raw key bytes are copied
                    // into SecretBytes and passed to create along with the serialization's id
                    // requirement.
                    ChaCha20Poly1305Key.create(variant, SecretBytes(8, Bytes.copyFrom(keyFormat.getKeyValue().toByteArray())), serialization.idRequirement)
                } catch (e: InvalidProtocolBufferException) {
                    throw java.security.GeneralSecurityException("Parsing ChaCha20Poly1305Key failed")
                }
            }
            16 -> {
                val serialization = keyTemplate as ProtoKeySerialization
                if (!serialization.typeUrl.equals("type.googleapis.com/google.crypto.tink.AesGcmSivKey")) throw IllegalArgumentException("Wrong type URL in call to AesGcmSivParameters.parseParameters")
                try {
                    val keyFormat = AesGcmSivKey.parseFrom(serialization.value, ExtensionRegistryLite.getEmptyRegistry())
                    if (keyFormat.getVersion() != 0) throw java.security.GeneralSecurityException("Only version 0 keys are accepted")
                    var keySize = keyFormat.getKeyValue().size()
                    // Only 16 and 32 bytes pass. A 24-byte key, which the AES-GCM branch accepts,
                    // is rejected here with InvalidAlgorithmParameterException, itself a
                    // GeneralSecurityException.
                    if (keySize != 16 && keySize != 32) {
                        throw java.security.InvalidAlgorithmParameterException(String.format("Invalid key size %d; only 16-byte and 32-byte AES keys are supported", keySize))
                    }
                    val outputPrefixType = serialization.outputPrefixType
                    // Same ordinal mapping as the ChaCha20 branch: 2 and 4 both give CRUNCHY, and
                    // anything outside 1 to 4 throws.
                    val variant = when (outputPrefixType.ordinal) {
                        1 -> Variant.AES_GCM_SIV_TINK
                        2 -> Variant.AES_GCM_SIV_CRUNCHY
                        3 -> Variant.AES_GCM_SIV_NO_PREFIX
                        4 -> Variant.AES_GCM_SIV_CRUNCHY
                        else -> throw java.security.GeneralSecurityException("Unable to parse OutputPrefixType: ${outputPrefixType.getNumber()}")
                    }
                    // The size is taken from the key bytes themselves, so the parameters always
                    // agree with the material placed in the builder.
                    val parameters = AesGcmSivParameters(keySize, variant)
                    val keyBuilder = KeyBuilder()
                    keyBuilder.keyBytes = null
                    keyBuilder.idRequirement = null
                    keyBuilder.parameters = parameters
                    keyBuilder.keyBytes = SecretBytes(8, Bytes.copyFrom(keyFormat.getKeyValue().toByteArray()))
                    keyBuilder.idRequirement = serialization.idRequirement
                    // The builder is filled field by field, and this call comes only after
                    // parameters, key bytes and id requirement are all set.
                    keyBuilder.buildAesGcmSivKey()
                } catch (e: InvalidProtocolBufferException) {
                    throw java.security.GeneralSecurityException("Parsing AesGcmSivKey failed")
                }
            }
            15 -> {
                val serialization = keyTemplate as ProtoKeySerialization
                if (!serialization.typeUrl.equals("type.googleapis.com/google.crypto.tink.AesGcmKey")) throw IllegalArgumentException("Wrong type URL in call to AesGcmParameters.parseParameters")
                try {
                    val keyFormat = AesGcmKey.parseFrom(serialization.value, ExtensionRegistryLite.getEmptyRegistry())
                    if (keyFormat.getVersion() != 0) throw java.security.GeneralSecurityException("Only version 0 keys are accepted")
                    var keySize = keyFormat.getKeyValue().size()
                    // AES-GCM accepts 16, 24 or 32 bytes. For example, a 20-byte key throws with a
                    // message that reports 20.
                    if (keySize != 16 && keySize != 24 && keySize != 32) {
                        throw java.security.InvalidAlgorithmParameterException(String.format("Invalid key size %d; only 16-byte, 24-byte and 32-byte AES keys are supported", keySize))
                    }
                    val outputPrefixType = serialization.outputPrefixType
                    val variant = when (outputPrefixType.ordinal) {
                        1 -> Variant.AES_GCM_TINK
                        2 -> Variant.AES_GCM_CRUNCHY
                        3 -> Variant.AES_GCM_NO_PREFIX
                        4 -> Variant.AES_GCM_CRUNCHY
                        else -> throw java.security.GeneralSecurityException("Unable to parse OutputPrefixType: ${outputPrefixType.getNumber()}")
                    }
                    // Only the key size and variant come from the input; the two middle sizes are
                    // fixed at 12 and 16 for every AES-GCM key parsed here.
                    val parameters = AesGcmParameters(keySize, 12, 16, variant)
                    val keyBuilder = KeyBuilder()
                    keyBuilder.keyBytes = null
                    keyBuilder.idRequirement = null
                    keyBuilder.parameters = parameters
                    keyBuilder.keyBytes = SecretBytes(8, Bytes.copyFrom(keyFormat.getKeyValue().toByteArray()))
                    keyBuilder.idRequirement = serialization.idRequirement
                    keyBuilder.buildAesGcmKey()
                } catch (e: InvalidProtocolBufferException) {
                    throw java.security.GeneralSecurityException("Parsing AesGcmKey failed")
                }
            }
            14 -> {
                val serialization = keyTemplate as ProtoKeySerialization
                if (!serialization.typeUrl.equals("type.googleapis.com/google.crypto.tink.AesEaxKey")) throw IllegalArgumentException("Wrong type URL in call to AesEaxParameters.parseParameters")
                try {
                    val keyFormat = AesEaxKey.parseFrom(serialization.value, ExtensionRegistryLite.getEmptyRegistry())
                    if (keyFormat.getVersion() != 0) throw java.security.GeneralSecurityException("Only version 0 keys are accepted")
                    var keySize = keyFormat.getKeyValue().size()
                    if (keySize != 16 && keySize != 24 && keySize != 32) {
                        throw java.security.InvalidAlgorithmParameterException(String.format("Invalid key size %d; only 16-byte, 24-byte and 32-byte AES keys are supported", keySize))
                    }
                    // Unlike GCM, EAX reads its IV size from the stored params, so that size is
                    // checked separately: 12 or 16 pass, while 8 would throw
                    // GeneralSecurityException.
                    val ivSizeBytes = keyFormat.getParams().getIvSize()
                    if (ivSizeBytes != 12 && ivSizeBytes != 16) {
                        throw java.security.GeneralSecurityException(String.format("Invalid IV size in bytes %d; acceptable values have 12 or 16 bytes", ivSizeBytes));
                    }
                    val outputPrefixType = serialization.outputPrefixType
                    val variant = when (outputPrefixType.ordinal) {
                        1 -> Variant.AES_EAX_TINK
                        2 -> Variant.AES_EAX_CRUNCHY
                        3 -> Variant.AES_EAX_NO_PREFIX
                        4 -> Variant.AES_EAX_CRUNCHY
                        else -> throw java.security.GeneralSecurityException("Unable to parse OutputPrefixType: ${outputPrefixType.getNumber()}")
                    }
                    // The parsed IV size is carried into the parameters, while the third size
                    // stays fixed at 16.
                    val parameters = AesEaxParameters(keySize, ivSizeBytes, 16, variant)
                    val keyBuilder = KeyBuilder()
                    keyBuilder.keyBytes = null
                    keyBuilder.idRequirement = null
                    keyBuilder.parameters = parameters
                    keyBuilder.keyBytes = SecretBytes(8, Bytes.copyFrom(keyFormat.getKeyValue().toByteArray()))
                    keyBuilder.idRequirement = serialization.idRequirement
                    keyBuilder.buildAesEaxKey()
                } catch (e: InvalidProtocolBufferException) {
                    throw java.security.GeneralSecurityException("Parsing AesEaxcKey failed")
                }
            }
            else -> {
                // Reached for every value not matched above.
                val serialization = keyTemplate as ProtoKeySerialization
                if (!serialization.typeUrl.equals("type.googleapis.com/google.crypto.tink.XChaCha20Poly1305Key")) throw IllegalArgumentException("Wrong type URL in call to XChaCha20Poly1305Parameters.parseParameters")
                try {
                    // As in the ChaCha20 branch, no length check is done before create.
                    val keyFormat = com.google.crypto.tink.proto.XChaCha20Poly1305Key.parseFrom(serialization.value, ExtensionRegistryLite.getEmptyRegistry())
                    if (keyFormat.getVersion() != 0) throw java.security.GeneralSecurityException("Only version 0 keys are accepted")
                    val outputPrefixType = serialization.outputPrefixType
                    val variant = when (outputPrefixType.ordinal) {
                        1 -> Variant.XCHACHA20_POLY1305_TINK
                        2 -> Variant.XCHACHA20_POLY1305_CRUNCHY
                        3 -> Variant.XCHACHA20_POLY1305_NO_PREFIX
                        4 -> Variant.XCHACHA20_POLY1305_CRUNCHY
                        else -> throw java.security.GeneralSecurityException("Unable to parse OutputPrefixType: ${outputPrefixType.getNumber()}")
                    }
                    XChaCha20Poly1305Key.create(variant, SecretBytes(8, Bytes.copyFrom(keyFormat.getKeyValue().toByteArray())), serialization.idRequirement)
                } catch (e: InvalidProtocolBufferException) {
                    throw java.security.GeneralSecurityException("Parsing XChaCha20Poly1305Key failed")
                }
            }
        }
    }

    /**
     * Ignores value. Because the cast is nullable, a null input yields a manager built with null,
     * while any object that is not a RequestContext throws ClassCastException.
     */
    override fun apply(`object`: Any?): Any? {
        return ResourceRequestManager(`object` as RequestContext?);
    }

    override fun createComponents(container: ComponentContainer): Any? {
        // Values 0, 1 and 2 go to three different TransportRegistrar functions; every other value,
        // such as 27, goes to FirebaseInstallationsRegistrar.a.
        return when(value) {
            0 -> TransportRegistrar.c(container)
            1 -> TransportRegistrar.b(container)
            2 -> TransportRegistrar.a(container)
            else -> FirebaseInstallationsRegistrar.a(container)
        }
    }

    /**
     * Ignores value. Uptime counts milliseconds since boot and does not follow wall-clock changes,
     * so it measures intervals rather than giving calendar timestamps.
     */
    override fun c(): Long {
        return SystemClock.uptimeMillis()
    }

    override fun d(): Any? {
        // Values 6 and 7 each return a freshly built object; any other value returns a counter
        // table built anew on each call.
        return when (value) {
            6 -> U0_2()
            7 -> io.sentry.metrics.b_2()
            else -> {
                // Every DiscardReason is paired with every DataCategory, so with R reasons and C
                // categories the map holds up to R times C entries, each an AtomicLong starting at
                // 0.
                val countByReasonMap = ConcurrentHashMap<ClientReportKey, AtomicLong>()
                for (reason in DiscardReason.values()) {
                    for (category in DataCategory.values()) {
                        countByReasonMap.put(
                            ClientReportKey(reason.getReason(), category.getCategory()),
                            AtomicLong(0L)
                        )
                    }
                }
                // The wrapper blocks adding or removing keys, so the key set is fixed at creation,
                // but each AtomicLong inside can still be updated in place.
                Collections.unmodifiableMap(countByReasonMap)
            }
        }
    }

    // 19 encodes a linear sRGB component, 20 decodes an encoded one; any other value passes it through.
    override fun applyGamma(component: Double): Double {
        // The absolute value is transformed and copySign restores the original sign, so the curve
        // is mirrored for negative input: -0.5 maps to minus the result for 0.5.
        return when (value) {
            19 -> {
                var channel = if (component < 0.0) -component else component
                val divisor: Double
                // Below the threshold the value is only scaled, so 0.001 divided by 0.07739938
                // gives about 0.0129. At or above it, channel is raised to the power 0.41666 (that
                // is, 1/2.4), offset, then divided by 0.9478673.
                if (channel >= 0.0031308049535603718) {
                    channel = Math.pow(channel, 0.4166666666666667) - 0.05213270142180095
                    divisor = 0.9478672985781991
                } else {
                    divisor = 0.07739938080495357
                }
                Math.copySign(channel / divisor, component)
            }
            // This is the inverse of branch 19: the power is 2.4 instead of 1/2.4, and
            // multiplications replace the divisions. For example, 0.02 is below 0.04045 and gives
            // 0.02 × 0.0774 ≈ 0.00155.
            20 -> {
                val channel = if (component < 0.0) -component else component
                Math.copySign(
                    if (channel >= 0.04045) Math.pow(0.9478672985781991 * channel + 0.05213270142180095, 2.4)
                    else channel * 0.07739938080495357,
                    component
                )
            }
            else -> component
        }
    }

    /**
     * Every branch casts scope to J0_2, so any other N_2 throws ClassCastException.
     */
    override fun f(scope: N_2) {
        when (value) {
            // Four nullable fields are cleared first. a() then runs after g is cleared but while
            // i, j, k and r still hold their entries, and b() runs after i, j and k are cleared
            // but before r is. Reordering these calls changes what a() and b() see.
            4 -> {
                val target = scope as J0_2
                target.a = null
                target.d = null
                target.f = null
                target.e = null
                target.g.clear()
                target.a()
                target.i.clear()
                target.j.clear()
                target.k.clear()
                target.b()
                target.r.clear()
            }
            9 -> {
                (scope as J0_2).c(io.sentry.protocol.SentryId.F)
            }
            else -> {
                // Any value other than 4 and 9 builds an a_2 from 8 and scope and passes it back
                // to the same scope's e, so the callback keeps a reference to the scope it is
                // registered on.
                val callback = io.intercom.android.sdk.fcm.a_2(8, scope)
                (scope as J0_2).e(callback)
            }
        }
    }

    /**
     * Ignores value and always returns null.
     */
    override fun createEmpty(): Any? {
        return null
    }

    override fun invoke(`object`: Any) {
        when (value) {
            23 -> {
                // Branches 23 and 24 cast object to PlayerListener, so an object of another type
                // throws ClassCastException.
                val listener = `object` as PlayerListener
                // A new TimeoutException and PlaybackError with fixed codes are built on each
                // call, so listeners never share one error instance.
                val cause = TimeoutException(1)
                listener.onPlayerError(PlaybackError(2, cause, 1003))
            }
            24 -> {
                (`object` as PlayerListener).onRenderedFirstFrame()
            }
            25 -> {
                val listener = `object` as AnalyticsListener
            }
            26 -> {
                val listener = `object` as AnalyticsListener
            }
            27 -> {
                val listener = `object` as AnalyticsListener
            }
            28 -> {
                val listener = `object` as AnalyticsListener
            }
            else -> {
                val listener = `object` as AnalyticsListener
            }
        }
    }

    /**
     * Ignores value. State is a non-nullable cast target here, so a null or non-State input
     * throws.
     */
    override fun transform(state: Any?): Any? {
        return (state as State).programmaticCarouselState()
    }
}
