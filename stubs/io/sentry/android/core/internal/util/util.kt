// Stand-in for the error-reporting SDK's frame metrics collector, written from this project's callers.
package io.sentry.android.core.internal.util

import android.view.Choreographer

class m_2 {
    @JvmField var N: Choreographer? = null
}
