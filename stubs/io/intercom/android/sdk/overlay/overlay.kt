// Stand-in for the messenger overlay presenter, written from this project's callers.
package io.intercom.android.sdk.overlay

import android.view.ViewGroup

/** Shows or hides the overlay root; the last root it set is kept in [root]. */
class OverlayPresenter {
    @JvmField var root: ViewGroup? = null

    companion object {
        @JvmStatic fun e(presenter: OverlayPresenter, root: ViewGroup, visibility: Int) {
            presenter.root = root
            root.visibility = visibility
        }
    }
}
