// Stand-in for the crash reporting controller, written from this project's callers.
package crashlytics

import firebase.FirebaseApp

/** Collection follows [collectionEnabled] when set, else the app's automatic data collection flag. */
class CrashlyticsController {
    @JvmField var collectionEnabled: Boolean? = null

    companion object {
        @JvmStatic fun isCollectionEnabled(controller: CrashlyticsController, app: FirebaseApp): Boolean =
            controller.collectionEnabled ?: app.isAutomaticDataCollectionEnabled()
    }
}
