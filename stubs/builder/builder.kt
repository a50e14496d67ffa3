// Stand-in for a key builder, written from this project's callers.
package builder

import aead.AeadKey
import aead.AeadParameters
import aead.AesEaxParameters
import aead.AesGcmParameters
import aead.AesGcmSivParameters
import java.security.GeneralSecurityException
import secret.SecretBytes

class KeyBuilder {
    @JvmField var parameters: AeadParameters? = null
    @JvmField var keyBytes: SecretBytes? = null
    @JvmField var idRequirement: Int? = null

    fun buildAesEaxKey() = build(AesEaxParameters::class.java)

    fun buildAesGcmKey() = build(AesGcmParameters::class.java)

    fun buildAesGcmSivKey() = build(AesGcmSivParameters::class.java)

    /**
     * Checks only that the parameters have the right type and that key bytes are set; the real
     * builder also checks key size and id requirement.
     */
    private fun build(type: Class<out AeadParameters>): AeadKey {
        val p = parameters
        if (!type.isInstance(p)) throw GeneralSecurityException("Cannot build without parameters")
        return AeadKey(p!!, keyBytes ?: throw GeneralSecurityException("Cannot build without key material"), idRequirement)
    }
}
