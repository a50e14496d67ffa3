// Stand-in for one queued action, written from this project's callers.
package queueitems

class QueuedAction(@JvmField val action: Runnable)
