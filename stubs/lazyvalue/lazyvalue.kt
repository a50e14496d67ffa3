// Stand-in for a lazily fetched input method service, written from this project's callers.
package lazyvalue

import android.content.Context

class InputMethodLazy(private val context: Context) {
    val value: Any? by lazy { context.getSystemService(Context.INPUT_METHOD_SERVICE) }
}
