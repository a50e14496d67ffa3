// Stand-in for a TLS handshake check, written from this project's callers.
package D9

import java.security.cert.Certificate

/** [e] gives the peer's certificate chain. */
class n_2(@JvmField var e: Chain?) {
    fun interface Chain {
        fun a(): List<Certificate>
    }
}
