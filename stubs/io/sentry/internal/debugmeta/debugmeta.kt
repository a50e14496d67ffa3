// Stand-in for the error-reporting SDK's debug-meta loader interface, written from this project's callers.
package io.sentry.internal.debugmeta

interface a_2 {
    fun i(): List<Any?>?
}
