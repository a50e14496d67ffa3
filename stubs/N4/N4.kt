// Stand-in for a painter callback, written from this project's callers.
package N4

class a_2(@JvmField val kind: Int, @JvmField val target: Any?)
