// Stand-in for the media player's window events, written from this project's callers.
package window

class WindowEvent(@JvmField val index: Int, @JvmField val period: Any?)
