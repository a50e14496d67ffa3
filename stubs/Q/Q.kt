// Stand-in for the UI toolkit's text layout, selection handle and key mapping types, written from this project's callers.
package Q

import android.view.KeyEvent

class e0_2(@JvmField var value: Any?) {
    fun d(): Any? = value
}

class G0_2(@JvmField val a: Any?, @JvmField val b: Float)

/** Mapped keys, as Android key codes. */
object n0_2 {
    @JvmField var c = KeyEvent.KEYCODE_H.toLong()
    @JvmField var h = KeyEvent.KEYCODE_BACKSLASH.toLong()
    @JvmField var i = KeyEvent.KEYCODE_DPAD_LEFT.toLong()
    @JvmField var j = KeyEvent.KEYCODE_DPAD_RIGHT.toLong()
    @JvmField var k = KeyEvent.KEYCODE_DPAD_UP.toLong()
    @JvmField var l = KeyEvent.KEYCODE_DPAD_DOWN.toLong()
    @JvmField var o = KeyEvent.KEYCODE_MOVE_HOME.toLong()
    @JvmField var p = KeyEvent.KEYCODE_MOVE_END.toLong()
    @JvmField var s = KeyEvent.KEYCODE_DEL.toLong()
    @JvmField var t = KeyEvent.KEYCODE_FORWARD_DEL.toLong()
}

enum class S_2 { Cursor, Selection }

interface V_2 {
    fun v(event: KeyEvent): Int
}
