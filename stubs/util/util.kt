// Stand-in for precondition checks and the session version constant, written from this project's callers.
package util

object Checks {
    @JvmStatic fun checkState(state: Boolean) = check(state)
}

object SessionVersions {
    @JvmField var current = 1
}
