// Stand-in for an SDK path filter used when listing archive entries, written from this project's callers.
package io.sentry.hints

object i_2 {
    /** Keeps every entry that is not a compiled class file. */
    @JvmStatic
    fun z(path: java.io.File): Boolean = !path.name.endsWith(".class", ignoreCase = true)
}
