// Stand-in for the error-reporting SDK's transport value provider, written from this project's callers.
package io.sentry.transport

interface f_2 {
    fun c(): Any?
}
