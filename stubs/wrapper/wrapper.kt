// Stand-in for the player's renderer wrapper, written from this project's callers.
package wrapper

class RendererWrapper(@JvmField val renderer: Any?)
