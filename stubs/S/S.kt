// Stand-in for the text input plugin's holders, written from this project's callers.
package S

import android.view.View

class z_2(@JvmField val a: View)
