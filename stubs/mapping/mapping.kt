// Stand-in for the remote config plugin's result mapper, written from this project's callers.
package mapping

import remoteconfig.RemoteConfig

object RemoteConfigMapper {
    @JvmStatic fun toInfoMap(config: RemoteConfig): Map<String, Any?> = mapOf(
        "fetchTimeout" to config.fetchTimeoutSeconds,
        "minimumFetchInterval" to config.minimumFetchIntervalSeconds,
        "lastFetchTime" to config.fetchTimeMillis,
        "lastFetchStatus" to config.lastFetchStatus
    )

    @JvmStatic fun toParameterMap(values: Map<String, String>): Map<String, Any?> = values.mapValues { mapOf("value" to it.value) }
}
