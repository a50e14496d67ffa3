// Stand-in for the core plugin's registry of app instances, written from this project's callers.
package plugin

object CorePluginState {
    @JvmField val instances = HashMap<String, Any?>()
}
