// Stand-in for an immutable byte sequence, written from this project's callers; tink's Bytes holds the copy.
package bytes

typealias Bytes = com.google.crypto.tink.util.Bytes
