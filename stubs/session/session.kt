// Stand-in for the media player's session, surface listener and resource records, written from this project's callers.
package session

import requests.ResourceRequestManager

/** A player session: its event collector, its current timeline and the uid of its current period. */
class ResourceSession(@JvmField val requestManager: ResourceRequestManager) {
    @JvmField var timeline: Any? = null
    @JvmField var currentPeriodUid: Any? = null

    fun timeline(): Any? = timeline
}

class ResourceStarter(@JvmField val requestManager: ResourceRequestManager)

class SurfaceListener(@JvmField val session: ResourceSession)

class ResourceRecord(@JvmField val value: Any?)
