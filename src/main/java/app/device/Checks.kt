package app.device

/**
 * Null checks that fail with IllegalArgumentException, not NullPointerException.
 */
object Checks {
    /** Returns [value], or throws IllegalArgumentException with [message] when it is null. */
    @JvmStatic
    fun <T> notNull(message: String, value: T?): T = value ?: throw IllegalArgumentException(message)
}
