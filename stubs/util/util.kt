// Stand-in for precondition checks, written from this project's callers.
package util

object Checks {
    @JvmStatic fun checkState(state: Boolean) = check(state)
}

