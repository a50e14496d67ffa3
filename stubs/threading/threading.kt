// Stand-in for a per-thread flag reset on the main thread, written from this project's callers.
package threading

class ResetterOnMainThread(@JvmField val flag: ThreadLocal<Boolean>)
