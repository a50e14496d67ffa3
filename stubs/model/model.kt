// Stand-in for a work id and the non-null requirement check, written from this project's callers.
package model

object Require {
    @JvmStatic
    fun <T> notNull(message: String, value: T?): T = value ?: throw IllegalArgumentException(message)
}

data class WorkId(@JvmField val workSpecId: String, @JvmField val generation: Int = 0)
