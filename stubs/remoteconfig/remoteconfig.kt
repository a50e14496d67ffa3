// Stand-in for the remote config component and its personalization task, written from this project's callers.
package remoteconfig

/** Logs a personalization arm once per experiment; [state] keeps the connector provider and the arms already logged. */
class ArmAssignmentTask(@JvmField val state: State) {
    class State(@JvmField val connectorProvider: Any?) {
        @JvmField val map = HashMap<String, String>()
    }
}

/** Activated config values and the fetch they came from. */
class RemoteConfig(@JvmField val values: Map<String, String>) {
    @JvmField var fetchTimeMillis = -1L
    @JvmField var lastFetchStatus = 0
    @JvmField var fetchTimeoutSeconds = 60L
    @JvmField var minimumFetchIntervalSeconds = 43200L

    fun allValues(): Map<String, String> = values
}

class RemoteConfigProvider(private val config: RemoteConfig) {
    fun fetch(): RemoteConfig = config
}
