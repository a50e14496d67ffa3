// Stand-in for the error-reporting SDK's protocol types (ids, threads, stack traces, user, contexts), written from this project's callers.
package io.sentry.protocol

import java.util.UUID

/** A 32-character hex id; a UUID given with dashes is stored without them. */
class SentryId(id: String) {
    private val value = id.replace("-", "").lowercase()

    init {
        require(value.length == 32) { "SentryId needs 32 hex characters, got: $id" }
    }

    constructor() : this(UUID.randomUUID())

    constructor(uuid: UUID) : this(uuid.toString())

    override fun toString() = value

    override fun equals(other: Any?) = other is SentryId && other.value == value

    override fun hashCode() = value.hashCode()

    companion object {
        @JvmField val EMPTY_ID = SentryId(UUID(0L, 0L))
        @JvmField val F = EMPTY_ID
    }
}

class E_2

class c_2

class r_2(@JvmField val name: String, @JvmField val version: String)

class SentryTransaction(@JvmField val spans: List<Any?> = emptyList())

class SentryStackTrace(@JvmField val frames: List<*>?) {
    @JvmField var snapshot: Boolean? = null

    fun setSnapshot(value: Boolean) { snapshot = value }
}

class SentryThread {
    @JvmField var id: Long? = null
    @JvmField var name: String? = null
    @JvmField var priority: Int? = null
    @JvmField var daemon: Boolean? = null
    @JvmField var state: String? = null
    @JvmField var crashed: Boolean? = null
    @JvmField var stacktrace: SentryStackTrace? = null

    fun setId(value: Long) { id = value }

    fun setName(value: String?) { name = value }

    fun setPriority(value: Int) { priority = value }

    fun setDaemon(value: Boolean) { daemon = value }

    fun setState(value: String?) { state = value }

    fun setCrashed(value: Boolean) { crashed = value }

    fun setStacktrace(value: SentryStackTrace?) { stacktrace = value }
}
