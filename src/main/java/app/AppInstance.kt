/*
 * Keeps named app instances in the shared CorePluginState.instances map: getInstance looks a name
 * up and throws when it is absent, and delete marks the instance deleted and drops its entry.
 */
package app

import plugin.CorePluginState

/** A named app instance registered in [CorePluginState.instances]; delete removes it. */
class AppInstance(@JvmField val name: String) {
    @JvmField var deleted = false

    fun delete() {
        check(!deleted) { "AppInstance $name was deleted" }
        deleted = true
        CorePluginState.instances.remove(name)
    }

    companion object {
        @JvmStatic
        fun getInstance(name: String): AppInstance =
            CorePluginState.instances[name] as AppInstance? ?: throw IllegalStateException("AppInstance $name doesn't exist.")
    }
}
