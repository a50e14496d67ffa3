package app.messaging

import android.os.Bundle
import app.async.CountDownTask
import java.util.concurrent.Executor

/** Sends a bundle through the messenger and gives the task of its reply. */
open class MessengerHandler {
    @JvmField val sent = ArrayList<Bundle>()

    open fun toTask(bundle: Bundle): CountDownTask<Bundle?> {
        sent.add(bundle)
        // The reply is the sent bundle itself, already complete and without an exception.
        return CountDownTask(bundle)
    }
}

object TaskExecutors {
    /**
     * Runs each task on the calling thread.
     */
    @JvmField val DIRECT = Executor { it.run() }
}

object TaskListeners {
    @JvmField val DEFAULT: (CountDownTask<Bundle?>) -> Unit = {}
}
