// Stand-in for the error-reporting SDK's replay persisting helper, written from this project's callers.
package io.sentry.android.replay.util

import io.sentry.SentryOptions

class b_2(@JvmField val E: String, @JvmField val F: SentryOptions)
