// Stand-in for an SDK path filter used when listing archive entries, written from this project's callers.
package io.sentry.hints

object i_2 {
    /** Keeps every entry that is not a compiled class file. */
    @JvmStatic
    fun z(path: Any?): Boolean = !path.toString().endsWith(".class", ignoreCase = true)
}
