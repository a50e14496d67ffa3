// Stand-in for the error-reporting SDK's Android integrations (lifecycle, network, sensors, startup, profiling), written from this project's callers.
package io.sentry.android.core

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import io.sentry.H_2
import io.sentry.ILogger
import io.sentry.SentryOptions
import java.util.concurrent.atomic.AtomicBoolean

/** Watches the app lifecycle for [hub]; [a] registers, [b] removes. */
class AppLifecycleIntegration {
    @JvmField var hub: H_2? = null
    @JvmField var registered = false

    fun a(hub: H_2) { this.hub = hub; registered = true }

    fun b() { registered = false }
}

/** The session timer's task: [a] is the watcher whose hub ends the session. */
class d_2(@JvmField val a: Watcher) {
    class Watcher(@JvmField val a: H_2)
}

class p_2 {
    @JvmField var lastArgument: Any? = null
    @JvmField var lastFlag: Boolean? = null

    fun a(argument: Any?, flag: Boolean) { lastArgument = argument; lastFlag = flag }
}

class NetworkBreadcrumbsIntegration(@JvmField val context: Context, @JvmField val logger: ILogger) {
    @JvmField val H = Any()
    @JvmField var networkCallback: ConnectivityManager.NetworkCallback? = null
}

class TempSensorBreadcrumbsIntegration {
    @JvmField val J = Any()
    @JvmField var I = false
    @JvmField var options: SentryOptions? = null

    fun a(options: SentryOptions) { this.options = options }
}

class SentryPerformanceProvider {
    @JvmField var F: Application? = null
    @JvmField var G: Application.ActivityLifecycleCallbacks? = null
}

class U_2(@JvmField val H: SentryPerformanceProvider)

/** Profiling data: [L] receives the evaluated value, [M] tells a value is still pending. */
class a_2 {
    @JvmField var L: Any? = null
    @JvmField val M = AtomicBoolean(true)
}
