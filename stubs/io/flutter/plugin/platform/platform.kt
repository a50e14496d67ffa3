// Stand-in for the platform plugin's helper holders, written from this project's callers.
package io.flutter.plugin.platform

/** Holds [F] for the role [kind] picks: a view, a text input owner or an API connection. */
class c_2(@JvmField val kind: Int, @JvmField val F: Any?) {
    constructor(view: Any?) : this(0, view)
}

/** A switch that [e] turns on or off. */
class g_2 {
    @JvmField var enabled = true

    fun e(enabled: Boolean) {
        this.enabled = enabled
    }
}
