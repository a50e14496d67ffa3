// Stand-in for a non-null precondition helper, written from this project's callers.
package guard

object Guard {
    @JvmStatic
    fun <T> notNull(value: T?): T = value ?: throw NullPointerException()
}
