// Stand-in for a surface sync group factory, written from this project's callers.
package compat

import android.window.SurfaceSyncGroup

object SyncGroups {
    @JvmStatic fun create(): SurfaceSyncGroup = SurfaceSyncGroup("SurfaceSession")
}
