// Stand-in for the crash reporter's analytics event receiver, written from this project's callers.
package U6

import android.os.Bundle

interface b_2 {
    fun e(bundle: Bundle?, name: String?)
}
