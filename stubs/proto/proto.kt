// Stand-in for the AEAD key protos, written from this project's callers; tink's own key protos do the parsing.
package proto

typealias AesEaxKeyProto = com.google.crypto.tink.proto.AesEaxKey
typealias AesGcmKeyProto = com.google.crypto.tink.proto.AesGcmKey
typealias AesGcmSivKeyProto = com.google.crypto.tink.proto.AesGcmSivKey
typealias ChaCha20Poly1305KeyProto = com.google.crypto.tink.proto.ChaCha20Poly1305Key
typealias XChaCha20Poly1305KeyProto = com.google.crypto.tink.proto.XChaCha20Poly1305Key
