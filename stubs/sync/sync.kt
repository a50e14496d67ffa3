// Stand-in for a surface session that keeps its sync group, written from this project's callers.
package sync

import android.window.SurfaceSyncGroup

class SurfaceSession {
    @JvmField var syncGroup: SurfaceSyncGroup? = null
}
