// Stand-in for stored and freshly fetched messaging tokens, written from this project's callers.
package token

class StoredToken(@JvmField val value: String?)

class TokenResult(@JvmField val value: String?)
