// Stand-in for AEAD key parameters and keys, written from this project's callers.
package aead

import keys.Key
import secret.SecretBytes
import java.security.GeneralSecurityException

/** Output prefix of a key; TINK variants need an id requirement, the others must have none. */
enum class Variant {
    AES_EAX_TINK, AES_EAX_CRUNCHY, AES_EAX_NO_PREFIX,
    AES_GCM_TINK, AES_GCM_CRUNCHY, AES_GCM_NO_PREFIX,
    AES_GCM_SIV_TINK, AES_GCM_SIV_CRUNCHY, AES_GCM_SIV_NO_PREFIX,
    CHACHA20_POLY1305_TINK, CHACHA20_POLY1305_CRUNCHY, CHACHA20_POLY1305_NO_PREFIX,
    XCHACHA20_POLY1305_TINK, XCHACHA20_POLY1305_CRUNCHY, XCHACHA20_POLY1305_NO_PREFIX;

    val hasPrefix get() = !name.endsWith("NO_PREFIX")
}

interface AeadParameters {
    val keySizeBytes: Int
    val variant: Variant
}

data class AesEaxParameters(override val keySizeBytes: Int, val ivSizeBytes: Int, val tagSizeBytes: Int, override val variant: Variant) : AeadParameters

data class AesGcmParameters(override val keySizeBytes: Int, val ivSizeBytes: Int, val tagSizeBytes: Int, override val variant: Variant) : AeadParameters

data class AesGcmSivParameters(override val keySizeBytes: Int, override val variant: Variant) : AeadParameters

/** A key of [parameters]; checks that the key size and the id requirement fit them. */
open class AeadKey(@JvmField val parameters: AeadParameters, @JvmField val keyBytes: SecretBytes, @JvmField val idRequirement: Int?) : Key {
    init {
        if (keyBytes.bytes.size() != parameters.keySizeBytes) throw GeneralSecurityException("Key size mismatch")
        if (parameters.variant.hasPrefix != (idRequirement != null)) throw GeneralSecurityException("Id requirement does not match the variant")
    }
}

/**
 * Both ChaCha20 and XChaCha20 keys carry this private class as their parameters, so keys of the
 * two kinds with the same variant have equal parameters, unlike Tink, where each key type has its
 * own public parameters class.
 */
private data class ChaChaParameters(override val keySizeBytes: Int, override val variant: Variant) : AeadParameters

class ChaCha20Poly1305Key(variant: Variant, keyBytes: SecretBytes, idRequirement: Int?) : AeadKey(ChaChaParameters(32, variant), keyBytes, idRequirement) {
    companion object {
        @JvmStatic fun create(variant: Variant, keyBytes: SecretBytes, idRequirement: Int?) = ChaCha20Poly1305Key(variant, keyBytes, idRequirement)
    }
}

class XChaCha20Poly1305Key(variant: Variant, keyBytes: SecretBytes, idRequirement: Int?) : AeadKey(ChaChaParameters(32, variant), keyBytes, idRequirement) {
    companion object {
        @JvmStatic fun create(variant: Variant, keyBytes: SecretBytes, idRequirement: Int?) = XChaCha20Poly1305Key(variant, keyBytes, idRequirement)
    }
}
