// Stand-in for a video surface holder and the listeners drawing into it, written from this project's callers.
package surface

import android.graphics.SurfaceTexture
import android.view.Surface

class SurfaceHolder {
    @JvmField var surface: Surface? = null
    @JvmField var texture: SurfaceTexture? = null
    @JvmField val listeners = ArrayList<Listener>()

    class Listener(@JvmField val renderer: Renderer)

    fun interface Renderer {
        fun setSurface(surface: Surface?)
    }
}
