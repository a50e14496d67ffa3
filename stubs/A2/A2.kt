// Stand-in for a media extension loader and a profile-installer diagnostics callback, written from this project's callers.
package A2

import java.lang.reflect.Constructor

/** Loads the extension class named [c]; a missing class throws ClassNotFoundException. */
class b_2(@JvmField val a: Int) {
    @JvmField var c = ""

    fun g(): Constructor<*>? = Class.forName(c).getConstructor(Int::class.javaPrimitiveType)
}

interface d_2 {
    fun n(code: Int, data: Any?)
}
