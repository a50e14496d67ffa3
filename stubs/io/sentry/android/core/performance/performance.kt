// Stand-in for the error-reporting SDK's app start metrics, written from this project's callers.
package io.sentry.android.core.performance

class TimeSpan {
    @JvmField var stopUptimeMs = 0L

    fun f() { if (stopUptimeMs == 0L) stopUptimeMs = android.os.SystemClock.uptimeMillis() }
}

class e_2 {
    @JvmField val G = TimeSpan()
    @JvmField val H = TimeSpan()

    companion object {
        private val instance = e_2()

        @JvmStatic
        fun c() = instance
    }
}
