// Stand-in for a menu model that can pause its updates, written from this project's callers.
package menu

import android.view.Menu

interface MenuModel : Menu {
    fun pauseUpdates()

    fun resumeUpdates()
}
