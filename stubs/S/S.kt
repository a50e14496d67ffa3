// Stand-in for the text input plugin's holders, written from this project's callers.
package S

import android.view.View

typealias t_2 = image.picker.ImageResizer

class z_2(@JvmField val a: View)
