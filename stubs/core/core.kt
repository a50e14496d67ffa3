// Stand-in for the Firebase core plugin's app registry and app info message, written from this project's callers.
package core

import firebase.FirebaseApp

class FirebaseAppInfo {
    @JvmField var name: String? = null
    @JvmField var options: Map<String, Any?>? = null
    @JvmField var dataCollectionEnabled: Boolean? = null
    @JvmField var pluginConstants: Map<String, Any?>? = null
}

object FirebaseAppRegistry {
    @JvmField val instances = HashMap<String, FirebaseApp>()

    @JvmStatic fun toOptionsData(options: FirebaseApp.Options): Map<String, Any?> =
        mapOf("apiKey" to options.apiKey, "appId" to options.appId, "projectId" to options.projectId)
}
