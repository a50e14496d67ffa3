// Stand-in for a crypto library's engine factory, written from this project's callers.
package H6

import java.security.KeyFactory
import java.security.KeyPairGenerator
import java.security.MessageDigest
import java.security.Provider
import java.security.Signature
import javax.crypto.Cipher
import javax.crypto.KeyAgreement
import javax.crypto.Mac

interface h_2 {
    fun m(algorithm: String?): Any?
}

/** Kind 0 Cipher, 1 Mac, 2 Signature, 3 MessageDigest, 4 KeyAgreement, 5 KeyPairGenerator, else KeyFactory. */
class j_2(@JvmField val a: Int) {
    fun d(algorithm: String?, provider: Provider): Any = when (a) {
        0 -> Cipher.getInstance(algorithm, provider)
        1 -> Mac.getInstance(algorithm, provider)
        2 -> Signature.getInstance(algorithm, provider)
        3 -> MessageDigest.getInstance(algorithm, provider)
        4 -> KeyAgreement.getInstance(algorithm, provider)
        5 -> KeyPairGenerator.getInstance(algorithm, provider)
        else -> KeyFactory.getInstance(algorithm, provider)
    }
}
