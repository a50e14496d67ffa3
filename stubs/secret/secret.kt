// Stand-in for secret key bytes, written from this project's callers.
package secret

import com.google.crypto.tink.util.Bytes

class SecretBytes(@JvmField val access: Int, @JvmField val bytes: Bytes)
