// Stand-in for Google Play services' pending result, written from this project's callers.
package com.google.android.gms.common.api.internal

import com.google.android.gms.common.api.Status

/** A result still to come; a forced failure sets its status unless it is ready. */
open class BasePendingResult<R> {
    @JvmField var result: R? = null
    @JvmField var failure: Status? = null

    /**
     * This only records the status, whereas Play services also sets a failed result and marks it
     * forced.
     */
    fun forceFailureUnlessReady(status: Status) {
        if (result == null) failure = status
    }
}
