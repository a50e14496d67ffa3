// Stand-in for the Flutter Firebase plugin registry, written from this project's callers.
package io.flutter.plugins.firebase.core

import firebase.FirebaseApp

/** Each plugin's constants for an app, keyed by plugin channel name. */
object FlutterFirebasePluginRegistry {
    @JvmField val plugins = LinkedHashMap<String, (FirebaseApp) -> Map<String, Any?>>()

    /**
     * Returns the map directly, unlike the plugin's registry, whose method returns a Task of it.
     */
    @JvmStatic fun getPluginConstantsForFirebaseApp(app: FirebaseApp): Map<String, Any?> = plugins.mapValues { it.value(app) }
}
