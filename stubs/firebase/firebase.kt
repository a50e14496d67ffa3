// Stand-in for a Firebase app instance, written from this project's callers.
package firebase

import core.FirebaseAppRegistry

/** A named app with its options and components; reads after it is [deleted] fail. */
class FirebaseApp(@JvmField val name: String?, @JvmField val options: Options) {
    @JvmField var deleted = false
    @JvmField var automaticDataCollectionEnabled = true
    @JvmField val components = HashMap<Class<*>, Any>()

    fun checkNotDeleted() = check(!deleted) { "FirebaseApp was deleted" }

    fun isAutomaticDataCollectionEnabled(): Boolean = automaticDataCollectionEnabled

    fun <T> getComponent(type: Class<T>): T? = type.cast(components[type])

    class Options(@JvmField val apiKey: String, @JvmField val appId: String, @JvmField val projectId: String?)

    companion object {
        @JvmStatic fun getInstance(): FirebaseApp = checkNotNull(FirebaseAppRegistry.instances["[DEFAULT]"]) { "Default FirebaseApp is not initialized" }
    }
}
