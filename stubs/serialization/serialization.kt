// Stand-in for key serializations and their parsers, written from this project's callers.
package serialization

import com.google.crypto.tink.proto.OutputPrefixType
import com.google.crypto.tink.shaded.protobuf.ByteString
import keys.Key

interface Serialization

class ProtoKeySerialization(
    @JvmField val typeUrl: String,
    @JvmField val value: ByteString,
    @JvmField val outputPrefixType: OutputPrefixType,
    @JvmField val idRequirement: Int?,
) : Serialization

interface KeyParser {
    fun parseParameters(keyTemplate: Serialization): Key
}
