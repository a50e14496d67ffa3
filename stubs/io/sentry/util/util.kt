// Stand-in for the error-reporting SDK's utilities (lazy evaluation, platform check), written from this project's callers.
package io.sentry.util

interface b_2 {
    fun d(): Any?
}

/** Evaluates [evaluator] once, on the first [a]. */
class c_2(private val evaluator: b_2) {
    private val value by lazy { evaluator.d() }

    fun a(): Any? = value
}

object e_2 {
    @JvmField var a: Boolean = System.getProperty("java.vendor")?.contains("Android") == true
}
