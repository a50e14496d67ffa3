// Stand-in for the bottom sheet behavior and its drag helper, written from this project's callers.
package com.google.android.material.bottomsheet

import android.view.View

/** [L] is the sheet state, [M] the drag helper while one is attached; [B] sets the state. */
class BottomSheetBehavior<V : View> {
    @JvmField var M: DragHelper? = null
    @JvmField var L = 4

    fun B(state: Int) {
        L = state
    }
}

/** Answers whether a settle animation still has frames to run. */
class DragHelper {
    @JvmField var settling = false

    fun keepSettling(): Boolean = settling
}
