// Stand-in for the Flutter messaging plugin's background service, written from this project's callers.
package io.flutter.plugins.firebase.messaging

import android.content.Intent
import java.util.concurrent.CountDownLatch

/** Records each intent handed to the background isolate and releases its latch. */
class FlutterFirebaseMessagingBackgroundService {
    @JvmField val intents = ArrayList<Intent>()

    fun q(intent: Intent, latch: CountDownLatch?) {
        intents.add(intent)
        latch?.countDown()
    }

    companion object {
        @JvmField var M = FlutterFirebaseMessagingBackgroundService()
    }
}
