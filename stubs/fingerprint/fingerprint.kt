// Stand-in for the fingerprint dialog and its view model, written from this project's callers.
package fingerprint

import android.content.Context

class FingerprintDialog(private val context: Context?, @JvmField val viewModel: FingerprintViewModel) {
    fun getContext(): Context? = context
}

class FingerprintViewModel {
    @JvmField var state = 0
    @JvmField var helpText: String? = null

    fun updateState(state: Int) {
        this.state = state
    }

    fun updateHelpText(text: String) {
        helpText = text
    }
}
