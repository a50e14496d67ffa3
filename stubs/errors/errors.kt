// Stand-in for the media player's error holders and listeners, written from this project's callers.
package errors

import media.PeriodId

class ErrorHolder(@JvmField val index: Int, @JvmField val period: PeriodId?)

interface ErrorListener {
    fun onError(index: Int, period: PeriodId?, error: Exception)
}
