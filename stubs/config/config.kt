// Stand-in for the remote config plugin's listener registry, written from this project's callers.
package config

class RemoteConfigMapper {
    @JvmField val registrations = HashMap<Any?, Any?>()
}
