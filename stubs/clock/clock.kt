// Stand-in for a wall-clock time source, written from this project's callers.
package clock

import java.util.Date

open class TimeSource {
    companion object {
        @JvmStatic
        fun now(): Date = Date()
    }
}
