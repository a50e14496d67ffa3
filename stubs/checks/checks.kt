// Stand-in for argument and null precondition checks, written from this project's callers.
package checks

object Arguments {
    @JvmStatic
    fun requireFinite(name: String, value: Float) = require(!value.isNaN() && !value.isInfinite()) { "$name must not be $value" }
}

object Checks {
    @JvmStatic
    fun <T> checkNotNull(value: T?): T = value ?: throw NullPointerException()
}
