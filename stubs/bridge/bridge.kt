// Stand-in for a bridge that registers a callback on its target, written from this project's callers.
package bridge

class CallbackBridge(@JvmField val target: Any?)
