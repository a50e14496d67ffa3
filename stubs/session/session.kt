// Stand-in for the media player's session, surface listener and resource records, written from this project's callers.
package session

import requests.ResourceRequestManager

/** A player session: its event collector and its current timeline. */
class ResourceSession(@JvmField val requestManager: ResourceRequestManager) {
    @JvmField var timeline: Any? = null

    fun timeline(): Any? = timeline
}

class ResourceStarter(@JvmField val requestManager: ResourceRequestManager)

class SurfaceListener(@JvmField val session: ResourceSession)

class ResourceRecord(@JvmField val value: Any?)
