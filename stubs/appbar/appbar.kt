// Stand-in for a toolbar's action bar controller, written from this project's callers.
package appbar

import android.view.Menu
import android.view.Window

class ToolbarController(@JvmField val windowCallback: Window.Callback, private val menu: Menu) {
    fun menu(): Menu = menu
}
