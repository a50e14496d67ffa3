// Stand-in for a media player's timeout error, written from this project's callers.
package timeout

class TimeoutException(@JvmField val timeoutOperation: Int) : RuntimeException()
