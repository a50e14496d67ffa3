// Stand-in for the media player's listener-and-handler pair, written from this project's callers.
package events

/** Events for [listener] are posted on [handler]. */
class ListenerHolder(@JvmField val handler: Any?, @JvmField val listener: Any?)
