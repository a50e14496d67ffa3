// Stand-in for an API client's connections and their callbacks, written from this project's callers.
package connection

import result.ConnectionStatus

class ConnectionOwner

/** A client that keeps the reason it was last disconnected for. */
class ApiClient {
    @JvmField var disconnectReason: String? = null

    fun disconnect(reason: String) {
        disconnectReason = reason
    }
}

class ApiConnection(@JvmField val client: ApiClient) {
    @JvmField var reconnects = 0

    fun reconnect() {
        reconnects++
    }
}

fun interface ConnectionCallbacks {
    fun onConnectionFailed(status: ConnectionStatus)
}

class ConnectionManager(@JvmField val callbacks: ConnectionCallbacks)
